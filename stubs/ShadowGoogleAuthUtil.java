// Stand-in for Google Play Services' token service, which is an app on a real device and absent
// under Robolectric: a shadow of GoogleAuthUtil.getToken that gives a token made from the account,
// and fails as the service does when the device has no network.
package stubs;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {
	@Implementation
	public static String getToken(Context context, String accountName, String scope) throws IOException {
		if (context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo() == null) {
			throw new IOException("NetworkError");
		}
		return "google-token:" + accountName;
	}
}

package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

// Stand-in for the ad network, which is not rebuilt here: a banner request gets a plain strip that says "Ad".
public class AdNetwork {

	public static View loadBanner(Context context) {
		TextView banner = new TextView(context);
		banner.setText("Ad");
		banner.setBackgroundColor(Color.YELLOW);
		banner.setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		return banner;
	}
}

/*
 * Stand-in for the ad network's SDK: each request is answered later, on the main thread, with a
 * house ad for the placement asked for. No network is reached.
 */
package stubs;

import android.os.Handler;
import android.os.Looper;

import com.belrodex.blocks.pojos.Publicidad;

public class AdNetwork {

    public interface Listener {
        void onAdLoaded(Publicidad ad);
    }

    public static void request(final String placement, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(new Publicidad("House ad · " + placement));
            }
        });
    }
}

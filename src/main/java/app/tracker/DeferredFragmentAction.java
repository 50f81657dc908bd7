/*
 * Runnable that dismisses the given fragment as a DialogFragment, logging any exception, a failed
 * cast included, instead of propagating it.
 */
package app.tracker;

import android.support.v4.app.Fragment;

public class DeferredFragmentAction implements Runnable {

    private final Fragment fragment;

    public DeferredFragmentAction(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            ((android.support.v4.app.DialogFragment) fragment).dismiss();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
}

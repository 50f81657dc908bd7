/*
 * Stand-in for com.tbruyelle.rxpermissions.RxPermissions (RxPermissions 0.7, RxJava 1), which no registry here serves.
 * Only the members the app calls: getInstance(Context) and requestEach(String...).
 * Each permission is answered from the real permission state (ContextCompat.checkSelfPermission). Missing permissions
 * are asked for when the context is a FragmentActivity, through a headless fragment whose onRequestPermissionsResult
 * gives the answer; from any other context they are reported as denied.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {

    static final String FRAGMENT_TAG = "RxPermissionsStandIn";
    static final int REQUEST_CODE = 42;

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    /**
     * A new instance per call, where the real 0.7 getInstance returns one shared instance bound to
     * the application context.
     */
    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Permission>() {
            @Override
            public void call(Subscriber<? super Permission> subscriber) {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                        subscriber.onNext(new Permission(permission, true, false));
                    } else {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    subscriber.onCompleted();
                } else if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
                    RequestFragment fragment = new RequestFragment();
                    fragment.subscriber = subscriber;
                    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                            .add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
                    fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
                } else {
                    // Without a FragmentActivity that is not finishing, nothing is asked, whereas
                    // the real library starts its own activity to ask from any context.
                    for (String permission : missing) {
                        boolean rationale = context instanceof Activity
                                && ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
                        subscriber.onNext(new Permission(permission, false, rationale));
                    }
                    subscriber.onCompleted();
                }
            }
        });
    }

    /** Asks for the permissions and passes the user's answers on. */
    public static class RequestFragment extends Fragment {
        Subscriber<? super Permission> subscriber;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || subscriber == null) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subscriber.onNext(new Permission(permissions[i], granted,
                        !granted && shouldShowRequestPermissionRationale(permissions[i])));
            }
            subscriber.onCompleted();
            subscriber = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}

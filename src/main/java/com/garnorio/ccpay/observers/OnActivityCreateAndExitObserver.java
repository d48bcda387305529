/*
 * Keeps one shared list of actions to run when an activity is destroyed. Callers add or remove
 * actions on the single instance from getInst, and onActivityDestroy runs each pending action's
 * finish and then empties the list, so an action runs at most once per registration.
 */
package com.garnorio.ccpay.observers;

import java.util.ArrayList;
import java.util.List;

public class OnActivityCreateAndExitObserver {

    private static OnActivityCreateAndExitObserver mInst;

    private static Object mLock = new Object();

    private OnActivityCreateAndExitObserver() { }

    public static OnActivityCreateAndExitObserver getInst() {
        // Creating the instance under a lock on the class object stops two first callers from each
        // building their own instance.
        synchronized (OnActivityCreateAndExitObserver.class) {
            if (mInst == null) {
                mInst = new OnActivityCreateAndExitObserver();
            }
        }
        return mInst;
    }

    private List<OnActivityExitObserverAction> mActions = new ArrayList<>();

    /**
     * 添加在activity destroy时候执行的操作
     */
    public void addExitActivityObserverAction(OnActivityExitObserverAction action) {
        // Duplicates are judged by equals, so adding the same action twice keeps one entry and it
        // finishes once.
        if (!mActions.contains(action)) {
            mActions.add(action);
        }
    }

    public void removeExitActivityObserverAction(OnActivityExitObserverAction action) {
        if (mActions != null) {
            mActions.remove(action);
        }
    }

    /**
     * 执行并移除所有的actions
     */
    public void onActivityDestroy() {
        if (mActions != null) {
            // Walking from the end keeps the indices still to visit valid while items are removed.
            // An action whose finish throws is logged and left in place, but the clear below still
            // drops it.
            for (int i = mActions.size() - 1; i >= 0; i--) {
                try {
                    OnActivityExitObserverAction action = mActions.get(i);
                    action.finish();
                    mActions.remove(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mActions.clear();
        }
    }

    public interface OnActivityExitObserverAction {
        void finish();
    }

}

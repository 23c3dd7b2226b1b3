/*
 * Keeps an in-memory stack of live activities, pushed on creation and removed on destruction
 * through the static hooks, and offers queries and bulk finish operations over it. Index 0 holds
 * the oldest activity and the last element the newest. Several finish methods only collect
 * activities and call finish(), leaving removal to popActivity(Activity). finishFrom, the
 * popAndFinishAll variants and realPopAndFinishWithClass take entries off the stack themselves. A
 * set of temporarily kept classes is consulted only by popAndFinishAllActivityExceptKeeps, and all
 * state lives in one lazily created instance.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

public class FrameworkActivityManager {

    /**
     * Created on the first getInstance() call and never replaced, so the static hooks and every
     * caller share one stack.
     */
    private static FrameworkActivityManager instance;
    /**
     * Removal through remove(Object) drops only the first equal entry, so an activity pushed twice
     * needs two removals.
     */
    private Stack<Activity> mActivityStack = new Stack<>();
    // 临时保留的Activity Class
    private HashSet<Class> tempKeepActivityClasses = new HashSet<>();

    private FrameworkActivityManager() {
    }

    public static FrameworkActivityManager getInstance() {
        if (instance == null) {
            instance = new FrameworkActivityManager();
        }
        return instance;
    }

    /**
     * Pushes onto the top; a null activity is ignored by pushActivity.
     */
    public static void onActivityCreate(Activity activity) {
        getInstance().pushActivity(activity);
    }

    /**
     * Removes the activity wherever it sits, not only at the top, which is how the finish methods
     * that do not pop eventually lose their entries.
     */
    public static void onActivityDestroy(Activity activity) {
        getInstance().popActivity(activity);
    }

    public Activity currentActivity() {
        // The size check already rules out an empty stack, so the catch only matters if the stack
        // shrinks between the check and lastElement(); the error is then reported and null
        // returned.
        if (mActivityStack.size() > 0) {
            try {
                return mActivityStack.lastElement();
            } catch (NoSuchElementException e) {
                ExceptionUtil.handleException(e, "EP01B2");
                return null;
            }
        }
        return null;
    }

    public interface ActivityFilter {
        boolean accept(Activity activity);
    }

    /**
     * Returns the newest activity the filter accepts, or null when the filter is null or nothing
     * matches; for example, stack [A, B1, C, B2] with a filter for B returns B2.
     */
    public Activity findFirstTop(ActivityFilter filter) {//栈顶开始向底部查找
        if (filter == null) {
            return null;
        }
        for (int i = mActivityStack.size() - 1; i >= 0; i--) {
            Activity activity = mActivityStack.elementAt(i);
            if (filter.accept(activity)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Example: stack [A, B, C, D] with a filter accepting B and D stops at the bottom-most match,
     * i = 1, so size - i = 3 pops remove D, C, B. Inserting each at index 0 rebuilds [B, C, D],
     * which are finished oldest first. The filter must be non-null whenever the stack is
     * non-empty.
     */
    public void finishFrom(ActivityFilter filter) {
        // 找出从前到后第一个满足条件的activity
        int i, size;
        size = mActivityStack.size();
        for (i = 0; i < size; i++) {
            Activity a = mActivityStack.elementAt(i);
            if (filter.accept(a)) {
                break;
            }
        }
        // No match leaves both the stack and the activities untouched.
        if (i >= size) {
            return;
        }

        List<Activity> finishedList = new ArrayList<>();
        // Entries are popped here before finish() is called, so this method takes them off the
        // stack itself rather than waiting for onActivityDestroy.
        for (int j = 0; j < size - i; j++) {
            Activity activity = mActivityStack.pop();
            finishedList.add(0, activity);
        }
        for (Activity activity : finishedList) {
            // Skips activities already finishing so finish() is not called on them again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Returns the entry just below the top, or null with fewer than two entries.
     */
    public Activity getTopSecondActivity() {
        if (mActivityStack.size() > 1) {
            return mActivityStack.elementAt(mActivityStack.size() - 2);
        } else {
            return null;
        }
    }

    /**
     * Checks only the bottom entry and needs an exact class match, so a subclass of activityClass
     * at the bottom gives false.
     */
    public boolean isActivityBottom(Class activityClass) {
        return (mActivityStack.size() > 0 && activityClass.equals(mActivityStack.get(0).getClass()));
    }

    public boolean isExistTargetClass(Class clazz) {
        int totalActivityNum = mActivityStack.size();
        for (int i = 0; i < totalActivityNum; i++) {
            Activity temp = mActivityStack.elementAt(i);
            // Matches by fully qualified class name with exact equality; subclasses do not count.
            if (clazz.getName().equals(temp.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Discards the top entry without finishing it; on an empty stack this does nothing.
     */
    public void popActivity() {
        if (mActivityStack.size() > 0) {
            Activity activity = mActivityStack.pop();
        }
    }

    /**
     * 从栈顶开始关闭activity，直到遇到指定class（不包括该class）
     **/
    public void popAndFinishAboveAndWithoutClass(Class clazz) {
        // Scans from the top and collects activities until the first one whose exact class is
        // clazz, which is kept alive. If clazz is absent, every activity is collected. Example:
        // [A, B, C] with clazz = A finishes C then B. Nothing is popped here.
        int totalActivityNum = mActivityStack.size();
        List<Activity> finishedList = new ArrayList<Activity>();
        for (int i = totalActivityNum - 1; i >= 0; i--) {
            Activity activity = (Activity) mActivityStack.elementAt(i);
            if (activity != null) {
                if (clazz.equals(activity.getClass())) {
                    break;
                }
                finishedList.add(activity);
            }
        }
        for (Activity activity : finishedList) {
            activity.finish();
        }
    }

    /**
     * 关闭栈中最靠底部的满足条件的activity，及其之上的所有activity
     * **/
    public void popAndFinishAboveFirstTargetClass(FrameworkActivityManager.ActivityFilter filter) {
        // A null filter does nothing.
        if (filter == null) {
            return;
        }

        List<Activity> finishedList = new ArrayList<>();
        int i, size;
        i = mActivityStack.size() - 1;

        // The scan covers the whole stack, and each match overwrites the index, so it ends on the
        // bottom-most match. Example: [A, B, C, B] with a filter for B gives firstClassIndex = 1,
        // and indices 3, 2, 1 are collected top first.
        int firstClassIndex = -1;
        for (size = i; size >= 0; size--) {
            Activity temp = mActivityStack.elementAt(size);
            if (filter.accept(temp)) {
                firstClassIndex = size;
            }
        }
        // With no match, nothing is finished.
        if (firstClassIndex >= 0) {
            for (; i >= firstClassIndex; i--) {
                finishedList.add(mActivityStack.elementAt(i));
            }
        }

        for (Activity activity : finishedList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭当前activity直到指定For class
     * **/
    public void popAndFinishAboveTargetClass(Class clazz) {
        // Unlike popAndFinishAboveAndWithoutClass, the matching activity is added before the
        // check, so it is finished too; with no exact match every activity is finished. Entries
        // are not popped here.
        int totalActivityNum = mActivityStack.size();
        List<Activity> finishedList = new ArrayList<Activity>();
        for (int i = totalActivityNum - 1; i >= 0; i--) {
            Activity temp = mActivityStack.elementAt(i);
            finishedList.add(temp);
            if (clazz.equals(temp.getClass())) {
                break;
            }
        }
        for (Activity activity : finishedList) {
            activity.finish();
        }
    }

    /**
     * Pops from the top, so activities are finished newest first and the stack ends empty.
     */
    public void popAndFinishAllActivity() {
        while (mActivityStack.size() > 0) {
            Activity activity = mActivityStack.pop();
            if (activity != null) {
                activity.finish();
            }
        }
    }


    /**
     * Popping runs top to bottom, so when several kept-class activities exist the variable ends on
     * the one nearest the bottom, and only that one is pushed back. The others leave the stack
     * without being finished. With none kept, pushActivity(null) leaves the stack empty.
     */
    public void popAndFinishAllActivityExceptKeeps() {
        Activity tempLoadingActivity = null;
        while (mActivityStack.size() > 0) {
            Activity activity = mActivityStack.pop();
            if (activity != null) {
                // Matches the exact runtime class registered through setTempKeepActivityClass.
                if (tempKeepActivityClasses.contains(activity.getClass())) {
                    tempLoadingActivity = activity;
                } else {
                    activity.finish();
                }
            }
        }
        pushActivity(tempLoadingActivity);
    }


    /**
     * except is compared by identity and afterwards is pushed back as the only entry, even if it
     * was not on the stack before; a null except leaves the stack empty.
     */
    public void popAndFinishAllActivityExceptOne(Activity except) {
        while (mActivityStack.size() > 0) {
            Activity activity = mActivityStack.pop();
            if (activity != null && activity != except) {
                activity.finish();
            }
        }
        pushActivity(except);
    }

    /**
     * 清除给定class的所有activity
     * **/
    public void popAndFinishWithClass(HashSet<Class> clazzs) {
        // Finishes, newest first, every activity whose exact class is in clazzs but leaves their
        // entries on the stack; realPopAndFinishWithClass removes them first.
        int totalActivityNum = mActivityStack.size();
        List<Activity> finishedList = new ArrayList<Activity>();
        for (int i = totalActivityNum - 1; i >= 0; i--) {
            Activity activity = (Activity) mActivityStack.elementAt(i);
            if (clazzs.contains(activity.getClass())) {
                finishedList.add(activity);
            }
        }
        for (Activity activity : finishedList) {
            activity.finish();
        }
    }


    /**
     * The complement of popAndFinishWithClass: finishes every activity whose class is not in
     * clazzs, again without popping.
     */
    public void popAndFinishWithNotClass(HashSet<Class> clazzs) {
        int totalActivityNum = mActivityStack.size();
        List<Activity> finishedList = new ArrayList<Activity>();
        for (int i = totalActivityNum - 1; i >= 0; i--) {
            Activity activity = (Activity) mActivityStack.elementAt(i);
            if (!clazzs.contains(activity.getClass())) {
                finishedList.add(activity);
            }
        }
        for (Activity activity : finishedList) {
            activity.finish();
        }
    }

    /**
     * activity onCreate之后调用
     * **/
    public void pushActivity(Activity activity) {
        // Null is dropped, so entries added here are never null.
        if (activity == null) {
            return;
        }
        mActivityStack.add(activity);
    }


    /**
     * Collecting before removing keeps the stack unchanged while it is being indexed; each
     * activity is then removed from the stack before finish() is called.
     */
    public void realPopAndFinishWithClass(HashSet<Class> clazzs) {
        int totalActivityNum = mActivityStack.size();
        List<Activity> finishedList = new ArrayList<Activity>();
        for (int i = totalActivityNum - 1; i >= 0; i--) {
            Activity activity = (Activity) mActivityStack.elementAt(i);
            if (clazzs.contains(activity.getClass())) {
                finishedList.add(activity);
            }
        }
        for (Activity activity : finishedList) {
            popActivity(activity);
            activity.finish();
        }
    }

    public void removeAllTempKeepActivityClass() {
        tempKeepActivityClasses.clear();
    }

    public void removeTempKeepActivityClass(Activity activity) {
        if (activity != null) {
            tempKeepActivityClasses.remove(activity.getClass());
        }
    }

    /**
     * Registers the activity's exact class; instances of it survive
     * popAndFinishAllActivityExceptKeeps until the class is removed again. Null is ignored.
     */
    public void setTempKeepActivityClass(Activity activity) {
        if (activity != null) {
            Class tempClass = activity.getClass();
            if (!tempKeepActivityClasses.contains(tempClass)) {
                tempKeepActivityClasses.add(activity.getClass());
            }
        }
    }

    public int sizeOfActivity() {
        if (mActivityStack != null) {
            return mActivityStack.size();
        } else {
            return 0;
        }
    }

    public void popActivity(Activity act) {
        if (act != null) {
            // Removes the first equal entry at any position; an activity not on the stack is
            // ignored.
            mActivityStack.remove(act);
        }
    }

    /**
     * 获取指定activity的个数
     */
    public int sizeOfActivity(Class<? extends Activity> clazs) {
        int counter = 0;
        for (Activity ac : mActivityStack) {
            // Counts exact class matches only; subclasses of clazs are not counted.
            if (ac.getClass().equals(clazs)) {
                counter++;
            }
        }
        return counter;
    }

}

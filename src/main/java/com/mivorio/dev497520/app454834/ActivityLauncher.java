package com.mivorio.dev497520.app454834;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    /**
     * Launches the given intent through ActivityHelper.
     * @param activity The calling activity
     * @param callIntent An intent describing the activity to launch.
     */
    public static void launchIntent(final Activity activity, final Intent callIntent) {
        // prepare is called before every runWithActivity, in both launch paths of this class.
        ActivityHelper.prepare();
        ActivityHelper.runWithActivity(activity, new IntentLauncher(activity, callIntent));
    }

    /**
     * Launches the class with the given name from the application's package.
     * @param activity The calling activity
     * @param className The name of the activity to launch.
     * @param name The display name used in the error message.
     */
    public static void launchActivity(final Activity activity, final String className, final String name) {
        // The class name is relative to the app's package. For example, package "com.x" and
        // className "Foo" give "com.x.Foo".
        final String fullClassName = activity.getPackageName() + "." + className;

        try {
            Class launchableClass = Class.forName(fullClassName);
            if (Activity.class.isAssignableFrom(launchableClass)) {
                // this is a real activity, start it the normal way
                Intent callIntent = new Intent(activity, launchableClass);
                // If this activity is already in the task, the activities above it are cleared
                // rather than a second copy being stacked on top.
                callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                ActivityHelper.prepare();
                ActivityHelper.runWithActivity(activity, new IntentLauncher(activity, callIntent));
            } else {
                // this is our packaging metadata class, it has a "runIntent" method.
                Object metadataClass = launchableClass.newInstance();

                // getDeclaredMethods lists only methods declared on this class itself, so a
                // runIntent that is only inherited is never found. Every declared method with that
                // name is invoked with the activity.
                Method[] methods = launchableClass.getDeclaredMethods();
                for (Method method : methods) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            // Exceptions thrown inside runIntent are passed on to the caller.
                            method.invoke(metadataClass, activity);
                        } catch (InvocationTargetException ex) {
                            throw new RuntimeException(ex.getCause());
                        }
                    }
                }
            }
        } catch (ClassNotFoundException ex) {
            // An unknown class launches nothing, and the caller gets an exception.
            String errorMessage = "Unknown class '" + fullClassName + "' for '" + name + "' activity.";
            throw new IllegalArgumentException(errorMessage, ex);
        } catch (IllegalAccessException ex) {
        } catch (InstantiationException ex) {
        }
    }
}

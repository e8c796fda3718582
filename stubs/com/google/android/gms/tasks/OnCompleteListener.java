/*
 * Stand-in for Google Play services' task listener: Firebase Cloud Messaging needs Play services
 * on the device and Google's servers, neither of which is here.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

/*
 * Listens to accessibility events and, while RecorderManager reports an active recording, reads
 * the other party's number or name from the phone's in-call screens. onAccessibilityEvent filters
 * events by package and calls tryGetCallInfo. That method checks a fixed list of view IDs in
 * priority order and falls back to findCallText, a depth-first walk of the active window's node
 * tree. Whatever text is found, possibly an empty string, goes to
 * RecorderManager.setFallbackNumber. The other lifecycle overrides only delegate to the superclass
 * or write debug logs.
 */
package call.recorder.callrecorder.modules.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.util.PhoneNumberHelper;

import java.util.List;

public class CallAccessibilityService extends AccessibilityService {
    private static String logTag = "AccessibilityService";
    /**
     * Debug logging in this class runs only when this flag is set; it starts false and nothing
     * shown changes it.
     */
    private static boolean debugEnabled = false;

    @Override
    public void onInterrupt() {
        if (debugEnabled) {
            Log.d(logTag, "CallAccessibilityService    onInterrupt()...");
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        if (debugEnabled) {
            Log.d(logTag, "CallAccessibilityService    onServiceConnected()...");
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null) {
            return;
        }
        final CharSequence pkgName = event.getPackageName();
        // Events without a package name are ignored, because the filter below matches on that
        // name.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // Screens are inspected only during an active recording, and only for events from the
        // three in-call or system UI packages; all other events return without reading the window.
        if (RecorderManager.getInstance(getApplicationContext()).isRecording()) {
            if (TextUtils.equals(pkgName, "com.android.incallui")
                || TextUtils.equals(pkgName, "com.android.systemui")
                || TextUtils.equals(pkgName, "com.android.phone")) {
                tryGetCallInfo();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    // Reads the caller's number or name from known in-call screen views and hands it to the recorder.
    private void tryGetCallInfo() {
        AccessibilityNodeInfo accessibilityNode = null;
        try {
            String numberStr = "";
            // Root of the currently active window. It is null when there is none, and then nothing
            // is passed to the recorder.
            accessibilityNode = this.getRootInActiveWindow();
            if (accessibilityNode == null) {
                return;
            }
            // The view-ID lookups need findAccessibilityNodeInfosByViewId, which was added in API
            // 18. On older releases numberStr stays empty and the tree walk below is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ////////////////////  incallui  /////////////////////////
                List<AccessibilityNodeInfo> numberList = accessibilityNode.findAccessibilityNodeInfosByViewId("com.android.incallui:id/phoneNumber");
                if (null != numberList && debugEnabled) {
                    Log.d(logTag, "numberList.size() = " + numberList.size());
                }
                // Only this first ID requires its text to pass PhoneNumberHelper.isPhoneNumber;
                // the later IDs accept any non-empty text, which may be a contact name. The first
                // matching node wins.
                if (numberList != null && numberList.size() > 0) {
                    for (AccessibilityNodeInfo info : numberList) {
                        if (info == null) {
                            continue;
                        }
                        CharSequence number = info.getText();
                        if (!TextUtils.isEmpty(number)) {
                            if (PhoneNumberHelper.isPhoneNumber(number.toString())) {
                                numberStr = number.toString();
                                break;
                            }
                        }
                    }
                }
                // Each later source is used only while numberStr is still empty. This gives a
                // fixed priority: incallui phoneNumber, incallui name, systemui caller_name,
                // dialer contact name, incallui first line, incallui second line, and last the
                // phone app's name view.
                if (TextUtils.isEmpty(numberStr)) {
                    List<AccessibilityNodeInfo> numberOrNameList = accessibilityNode.findAccessibilityNodeInfosByViewId("com.android.incallui:id/name");
                    if (null != numberOrNameList && debugEnabled) {
                        Log.d(logTag, "numberOrNameList.size() = " + numberOrNameList.size());
                    }
                    if (numberOrNameList != null && numberOrNameList.size() > 0) {
                        for (AccessibilityNodeInfo info : numberOrNameList) {
                            if (info == null) {
                                continue;
                            }
                            CharSequence number = info.getText();
                            if (!TextUtils.isEmpty(number)) {
                                numberStr = number.toString();
                                break;
                            }
                        }
                    }
                }
                ////////////////////  systemui  /////////////////////////
                if (TextUtils.isEmpty(numberStr)) {
                    List<AccessibilityNodeInfo> incomingList = accessibilityNode.findAccessibilityNodeInfosByViewId("com.android.systemui:id/caller_name");
                    if (null != incomingList && debugEnabled) {
                        Log.d(logTag, "incomingList.size() = " + incomingList.size());
                    }
                    if (incomingList != null && incomingList.size() > 0) {
                        for (AccessibilityNodeInfo info : incomingList) {
                            if (info == null) {
                                continue;
                            }
                            CharSequence number = info.getText();
                            if (!TextUtils.isEmpty(number)) {
                                numberStr = number.toString();
                                break;
                            }
                        }
                    }
                }
                ////////////////////  Pixel  /////////////////////////
                if (TextUtils.isEmpty(numberStr)) {
                    List<AccessibilityNodeInfo> pixelList = accessibilityNode.findAccessibilityNodeInfosByViewId("com.google.android.dialer:id/contactgrid_contact_name");
                    if (null != pixelList && debugEnabled) {
                        Log.d(logTag, "pixelList.size() = " + pixelList.size());
                    }
                    if (pixelList != null && pixelList.size() > 0) {
                        for (AccessibilityNodeInfo info : pixelList) {
                            if (info == null) {
                                continue;
                            }
                            CharSequence number = info.getText();
                            if (!TextUtils.isEmpty(number)) {
                                numberStr = number.toString();
                                break;
                            }
                        }
                    }
                }
                ////////////////////  incallui first/second line  /////////////////////////
                List<AccessibilityNodeInfo> firstLineList = accessibilityNode.findAccessibilityNodeInfosByViewId("com.android.incallui:id/firstline");
                if (null != firstLineList && debugEnabled) {
                    Log.d(logTag, "firstLineList.size() = " + firstLineList.size());
                }
                // Unlike the blocks above, the firstline, secondline and phone name lists are
                // fetched even when a value was already found, but their text is used only if
                // numberStr is still empty.
                if (TextUtils.isEmpty(numberStr) && firstLineList != null && firstLineList.size() > 0) {
                    for (AccessibilityNodeInfo info : firstLineList) {
                        if (info == null) {
                            continue;
                        }
                        CharSequence number = info.getText();
                        if (!TextUtils.isEmpty(number)) {
                            numberStr = number.toString();
                            break;
                        }
                    }
                }
                List<AccessibilityNodeInfo> secondLineList = accessibilityNode.findAccessibilityNodeInfosByViewId("com.android.incallui:id/secondline");
                if (null != secondLineList && debugEnabled) {
                    Log.d(logTag, "secondLineList.size() = " + secondLineList.size());
                }
                if (TextUtils.isEmpty(numberStr) && secondLineList != null && secondLineList.size() > 0) {
                    for (AccessibilityNodeInfo info : secondLineList) {
                        if (info == null) {
                            continue;
                        }
                        CharSequence number = info.getText();
                        if (!TextUtils.isEmpty(number)) {
                            numberStr = number.toString();
                            break;
                        }
                    }
                }

                ////////////////////  com.android.phone  /////////////////////////
                List<AccessibilityNodeInfo> sam4List = accessibilityNode.findAccessibilityNodeInfosByViewId("com.android.phone:id/name");
                if (null != sam4List && debugEnabled) {
                    Log.d(logTag, "sam4List.size() = " + sam4List.size());
                }
                if (TextUtils.isEmpty(numberStr) && sam4List != null && sam4List.size() > 0) {
                    for (AccessibilityNodeInfo info : sam4List) {
                        if (info == null) {
                            continue;
                        }
                        CharSequence number = info.getText();
                        if (!TextUtils.isEmpty(number)) {
                            numberStr = number.toString();
                            break;
                        }
                    }
                }

            }

            // When no view ID produced text, the whole tree is searched. Its result may be empty,
            // and it is passed to the recorder anyway.
            if (TextUtils.isEmpty(numberStr)) {
                String getCallInfo = findCallText(accessibilityNode);
                if (debugEnabled) {
                    Log.d(logTag, "tryGetCallInfo  getCallInfo = " + getCallInfo);
                }
                RecorderManager.getInstance(getApplicationContext()).setFallbackNumber(getCallInfo);
            } else {
                if (debugEnabled) {
                    Log.d(logTag, "tryGetCallInfo  numberStr = " + numberStr);
                }
                RecorderManager.getInstance(getApplicationContext()).setFallbackNumber(numberStr);
            }
            if (accessibilityNode != null) {
                // The root obtained above is recycled once the recorder has its value.
                accessibilityNode.recycle();
            }
        } catch (Exception e) {
            // Any failure while reading the node tree is printed and dropped, so the exception
            // does not leave the event handler.
            e.printStackTrace();
        }
    }

     /**
      * Depth-first search of a node tree for text. A root with no children returns its own text
      * without any check. Below the root, leaf text is returned only when
      * PhoneNumberHelper.isPhoneNumber accepts it, and each container child is searched
      * recursively; the first non-empty result ends the search. Null input returns an empty
      * string.
      */
     private String findCallText(AccessibilityNodeInfo accessibilityNodeInfo){
         String resultStr = "";
         if (accessibilityNodeInfo == null) {
             return "";
         }
         if (accessibilityNodeInfo.getChildCount() == 0) {
             CharSequence tt = accessibilityNodeInfo.getText();
             if (!TextUtils.isEmpty(tt)) {
                resultStr = tt.toString();
             }
         } else {
             // Children are visited in index order. Example: with children [leaf A, rejected by
             // isPhoneNumber; container B, holding an accepted leaf], A is skipped, the recursion
             // into B returns that leaf's text, and later children are not visited.
             for (int i = 0; i < accessibilityNodeInfo.getChildCount(); i++) {
                 AccessibilityNodeInfo child = accessibilityNodeInfo.getChild(i);
                 if (child != null) {
                     if (child.getChildCount() == 0) {
                         CharSequence tt = child.getText();
                         if (!TextUtils.isEmpty(tt)) {
                            String text = tt.toString();
                            if (PhoneNumberHelper.isPhoneNumber(text)) {
                                resultStr = tt.toString();
                                return resultStr;
                            }
                         }
                     } else {
                         // A container child has children, so the recursive call goes straight to
                         // its loop and applies the phone-number check to that child's leaves.
                         String nestedResult = findCallText(child);
                         if (!TextUtils.isEmpty(nestedResult)) {
                             return nestedResult;
                         }
                     }
                 }
             }
         }
         // Empty when no accepted leaf was found, or the root's own text when the root has no
         // children.
         return resultStr;
     }
}

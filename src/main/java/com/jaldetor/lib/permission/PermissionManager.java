package com.jaldetor.lib.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaldetor.lib.diagnostics.ALog;

import java.util.ArrayList;
import java.util.Locale;

public class PermissionManager {
    private static final String TAG = PermissionManager.class.getSimpleName();
    private static final boolean D = true;
    private static final boolean I = true;            //Information Log
    private static final boolean E = true;

    /**
     * Request codes 7400 and 7401 must not clash with other request codes the owner activity uses.
     */
    public static final int REQUEST_PERMISSIONS = 7400;
    public static final int PERMISSION_SETTINGS = 7401;

    /**
     * The owner is used for every check, request and settings launch, so it must be non-null.
     */
    private Activity mOwner;
    private OnPermissionResultListener mListener;

    public interface OnPermissionResultListener {
        /******************************************************
         * Permission granted callback.
         *****************************************************/
        void onGranted();

        /******************************************************
         * The permission was denied and the explanation is required.
         * It can be used after the second request.
         *
         * @param permissions : []
         *****************************************************/
        void onDenied(String[] permissions);

        /******************************************************
         * The permission was denied and the don't ask again permission was checked.
         *
         * @param permissions : []
         *****************************************************/
        void onPermanceDenied(String[] permissions);
    }

    public PermissionManager(Activity owner) {
        mOwner = owner;
        mListener = null;

        ALog.i(TAG, I, "INFO. $PermissionManager()");
    }

    public PermissionManager(Activity owner, OnPermissionResultListener listener) {
        mOwner = owner;
        mListener = listener;

        ALog.i(TAG, I, "INFO. $PermissionManager()");
    }

    public void setListener(OnPermissionResultListener listner) {
        mListener = listner;
    }

    /**********************************************************
     * 1. 현재 퍼미션 권한 여부 조회하여 필요한 경우만 다시 요청한다.
     * onGranted -> 이미 모두 승인된 퍼미션이고 허가된 상태
     * onDenied -> 현재 퍼미션 요청으로 사용자에게 퍼미션 요구에 대해서 이해할 수 있도록 설명한다
     * onPermanceDenied -> Don't ask again. 화면을 표시하여 사용자가 설정을 변경할 수 있도록 요청한다.
     *
     * @param permissions 요청 대상 permission 배열,
     *                    Manifest.permission 참조
     *********************************************************/
    public void checkSelfPermission(String[] permissions) {
        // Results are kept by index, parallel to the permissions array.
        int[] result = new int[permissions.length];

        for (int i = 0; i < permissions.length; i++) {
            result[i] = ContextCompat.checkSelfPermission(mOwner, permissions[i]);
        }

        // An empty permissions array counts as fully granted and calls onGranted.
        if (checkAllGrant(result)) {
            if (mListener != null)
                mListener.onGranted();
        } else {
            ResultInfo res = shouldShowRequestPermissionRationale(permissions, result);

            // If any denied permission needs a rationale, only the denied ones go to onDenied;
            // otherwise only those are requested.
            if (res.result) {
                if (mListener != null)
                    mListener.onDenied(res.permissions);
            } else {
                requestPermissions(res.permissions);
            }
        }

        ALog.i(TAG, I, "INFO. checkSelfPermission([%s])", ALog.array(permissions));
    }

    /**********************************************************
     * 2. Activity로 권한 요청한다.
     *
     * @param permissions 요청 대상 permission 배열,
     *                    Manifest.permission 참조
     *********************************************************/
    public void requestPermissions(String[] permissions) {
        // The system delivers the outcome to the owner with code REQUEST_PERMISSIONS, and it
        // should then be passed to requestPermissionsResult.
        ActivityCompat.requestPermissions(mOwner, permissions, REQUEST_PERMISSIONS);

        ALog.i(TAG, I, "INFO. requestPermissions([%s])", ALog.array(permissions));
    }

    /***************************************************************
     * 3. permission 요청에 대한 결과를 리스너 이벤트로 통보한다.
     * 2번째 요청으로 거부시에 퍼미션에 대한 설명을 다시 호출할 수 있다.
     *
     * @param permissions 요청 대상 permission 배열,
     *                    Manifest.permission 참조
     * @param result      PackageManager 참조 int[]
     **************************************************************/
    public void requestPermissionsResult(String[] permissions, int[] result) {
        // Called with the system's answer; permissions and result must line up by index.
        // Empty arrays mean the request was cancelled or interrupted, so nothing is reported.
        if (result.length == 0) {
            ALog.i(TAG, I, "INFO. requestPermissionsResult() - cancelled");
            return;
        }
        if (checkAllGrant(result)) {
            if (mListener != null)
                mListener.onGranted();
        } else {
            ResultInfo res = shouldShowRequestPermissionRationale(permissions, result);

            if (res.result) {
                if (mListener != null)
                    mListener.onDenied(res.permissions);
            } else {
                if (mListener != null)
                    mListener.onPermanceDenied(res.permissions);
            }
        }

        ALog.i(TAG, I, "INFO. requestPermissionsResult([%s], [%s])", ALog.array(permissions), ALog.array(result));
    }


    /****************************************************************
     * 4. APP 설정 화면을 호출 하여 변경할 수 있도록 유도한다.
     ***************************************************************/
    public void showPermissionSetting() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + mOwner.getPackageName()));
        // On return, the owner receives an activity result with code PERMISSION_SETTINGS and
        // should check again.
        mOwner.startActivityForResult(intent, PERMISSION_SETTINGS);

        ALog.i(TAG, I, "INFO. showPermissionSetting()");
    }


    /********************************************************************
     * 5. 퍼미션에 대한 요구를 상세하게 설명해야 하는게 무엇인지 재요청해야지 선별한다.
     *
     * @param permissions 요청된 permission 배열,
     *                    Manifest.permission 참조
     * @param result      PackageManager 참조 int[]
     *******************************************************************/
    private ResultInfo shouldShowRequestPermissionRationale(String[] permissions,
                                                            int[] result) {

        boolean rationale = false;
        ArrayList<String> reqPermissions = new ArrayList<String>();

        // Loops over the result length, so permissions must be at least as long as result.
        int len = result.length;
        for (int i = 0; i < len; i++) {
            if (result[i] != PackageManager.PERMISSION_GRANTED) {
                // The rationale is true if any single denied permission needs one.
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(mOwner, permissions[i]);
                reqPermissions.add(permissions[i]);
            }
        }
        ResultInfo res = new ResultInfo(rationale, reqPermissions.toArray(new String[reqPermissions.size()]));

        ALog.i(TAG, I, "INFO. shouldShowRequestPermissionRationale([%s], [%s]) - [%s]", ALog.array(permissions), ALog.array(result), res.toString());

        return res;
    }

    /******************************************************************
     * 6. 요청된 퍼미션들에 대해서 모두 승인된 상태인지 여부를 판단한다
     *
     * @param result with PackageManager.XXX
     ******************************************************************/
    private boolean checkAllGrant(int[] result) {
        for (int res : result) {
            if (res != PackageManager.PERMISSION_GRANTED) {
                ALog.i(TAG, I, "INFO. checkAllGrant([%s]) - Exist denied", ALog.array(result));
                return false;
            }
        }

        ALog.i(TAG, I, "INFO. checkAllGrant([%s])", ALog.array(result));
        return true;
    }

    /**
     * result holds the rationale flag, and permissions holds only the denied permissions, in their
     * original order.
     */
    private class ResultInfo {
        public String[] permissions;
        public boolean result;

        public ResultInfo(boolean result, String[] permissions) {
            this.result = result;
            this.permissions = permissions;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "%s, [%s]", result, ALog.array(permissions));
        }
    }
}

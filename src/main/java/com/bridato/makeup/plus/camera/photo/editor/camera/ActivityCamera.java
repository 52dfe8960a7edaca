/*
 * Entry screen that decides where to send the user at launch and then finishes itself. An intent
 * extra named market makes it act as a redirect: it opens that package if it is installed, or
 * otherwise its store page. Without the extra, it compares the installed version code with a
 * minimum stored in preferences. It then either moves straight to HomeActivity or shows a dialog
 * whose update button opens a store and whose later button closes the activity. The GDPR manager
 * is initialised before this decision runs.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.WindowManager;

import com.elvaren.base.eugdpr.EUGDPRManager;
import com.elvaren.base.ui.BaseDialog;
import com.bridato.makeup.plus.camera.photo.editor.BuildConfig;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyActivity;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.home.HomeActivity;
import com.bridato.makeup.plus.camera.photo.editor.ui.CandyDialog;

public class ActivityCamera extends CandyActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set right after super.onCreate, before any dialog or next screen
        // is opened.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        EUGDPRManager.init(this);

        showUpdateDialog();
    }

    private void showUpdateDialog() {

        boolean isGalleryApp = false;
        boolean shouldForceUpdate = false;


        String galleryPackage = null;
        galleryPackage = getIntent() != null ? getIntent().getStringExtra("market") : null;



        // The -1 start values mark versions that could not be read; if getPackageInfo throws, both
        // stay -1 because the preference read comes after it, and no update is forced.
        int versionCode = -1;
        int mServerVersionCode = -1;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            // A missing preference reads as 0, which never exceeds a real version code, so no
            // update is forced until a minimum has been stored.
            mServerVersionCode = prefs.getInt("forceMinimumVersion", 0);

        } catch (Exception e) {
            // can not find version code
            e.printStackTrace();
        }


        if(galleryPackage != null){
            isGalleryApp = true;
        }else{
            try {

                // An update is forced only when the stored minimum exceeds the installed code:
                // installed 42 with stored 45 forces one, while stored 42 or 0 does not.
                if(versionCode != -1 && mServerVersionCode != -1 && ( mServerVersionCode  > versionCode)){
                    shouldForceUpdate = true;
                }else{
                    shouldForceUpdate = false;
                }
            }catch (Exception e){

                shouldForceUpdate = false;
            }
        }


        if(isGalleryApp){
            // Both branches finish this activity, so this app's home is never opened on this path;
            // a package without a launch intent simply closes the screen.
            if (isPackageInstalled(galleryPackage, getPackageManager())) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(galleryPackage);
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
                finish();

            }else{
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + galleryPackage));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                finish();

            }


        }else{
            // Market blocking and the ldu flavor bypass the forced update and go to home as if the
            // installed version were current.
            if(!shouldForceUpdate || AppSettings.isMarketBlocked || BuildConfig.FLAVOR.equals("ldu")) {

                onResumeCheck();
            }else {

                // The string marks highlighted text with -= and ==, which become an opening and a
                // closing font tag before Html.fromHtml parses it.
                CandyDialog dialog = new CandyDialog(this, Html.fromHtml(getString(R.string.plz_update_new).replace("-=", "<font color='#3c3c3c'>").replace("==", "</font>")), new BaseDialog.ResultListener() {
                    @Override
                    public void onResultPositive(BaseDialog dlg) {
                        dlg.dismiss();
                        String profileID = "YOUR_STORE_PRODUCT_ID";
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // When AppSettings.isFaceDetected is set, the update button launches
                        // another installed package with a product-view URI in its extras;
                        // otherwise it opens this app's market page.
                        if(AppSettings.isFaceDetected){
                            // open the product page in the ONE store app
                            intent = getPackageManager().getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setAction("COLLAB_ACTION");
                            String uri = "PRODUCT_VIEW" + "/" + profileID + "/" + "0";
                            intent.putExtra("com.skt.skaf.COL.URI", uri.getBytes());
                            intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");

                        } else {
                            intent.setData(Uri.parse("market://details?id=" + getPackageName()));

                        }
                        startActivity(intent);
                        finish();
                    }
                    @Override
                    public void onResultNegative(BaseDialog dlg) {
                        // Declining the update closes the activity without reaching home.
                        dlg.dismiss();
                        finish();
                    }
                }) {
                    @Override
                    protected void onInitLayout() {
                        super.onInitLayout();
                        // Stretches the dialog to the content height plus padding from
                        // AppSettings, when the dialog layout exists.
                        if (ly_dialog != null)
                            ly_dialog.getLayoutParams().height = AppSettings.contentHeight + AppSettings.contentPadding;
                    }

                    @Override
                    protected int getChideLayoutRes() {
                        return R.layout.custom_dialog_candy_edit;
                    }
                };
                dialog.setDialogType(BaseDialog.DialogType.CUSTOM).
                        setCustomType(CandyDialog.CustomType.CANDY_INDUCE.toString())
                        .setAlertButtonPosi(R.string.update).setAlertButtonNega(R.string.later);

                dialog.show();
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1003 continues to home only on RESULT_OK; any other result closes the
        // activity.
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                onResumeCheck();
            } else {
                finish();
            }
        }
    }

    private void onResumeCheck() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }




    @Override
    public boolean isAdEnabled() {
        return super.isAdEnabled();
    }


    /**
     * Returns false for a null name or manager and for a package the manager cannot find.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        if(packagename != null && packageManager != null) {
            try {
                packageManager.getPackageInfo(packagename, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return  false;
    }
}

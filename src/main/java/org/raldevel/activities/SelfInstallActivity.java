/*
 * Shows the installed version of the app whose label matches app_name, then asks a server for the
 * current version and sends the user on from there. When the server reports the same version name
 * as the running app, the user goes to language selection, sign-up/login or the survey list,
 * depending on saved preferences. A different version brings up a dialog that points to the store
 * listing. Having no connection, a non-200 status or an unreadable response shows a toast and
 * closes the screen. A nested background task downloads an APK, checks it against the running
 * app's package name and signatures, and opens the system installer; it needs attach() before
 * execute().
 */
package org.raldevel.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.raldevel.R;
import org.raldevel.util.AlertUtil;
import org.raldevel.util.RemoteConnectionUtil;

public class SelfInstallActivity extends AppCompatActivity {

    public String InstallAppPackageName, packageName, apkName, version, urlpath,appName;
    public int VersionCode;
    private LongRunningIO mLongRunningIO = null;
    public String BuildVersionPath = "";
    public String text = "";

    TextView tvInstallVersion;

    /**
     * Created and shown by ForceUpdateTask.onPreExecute and dismissed in its onPostExecute or by
     * dismissDialog(); it stays null until the version check starts.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and before any getText call, so the layout and the strings
        // read below resolve in the saved language.
        setLanguage();
        setContentView(R.layout.selfinstall);

        TextView textView = (TextView) findViewById(R.id.header);
        Typeface typeface = Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString());
        textView.setTypeface(typeface);

        text = "New";
        appName = ""+getText(R.string.app_name);
        apkName = getText(R.string.brand_name) + "survey.apk";

        // The "package:" prefix gives the string the form of a package URI once it goes through
        // Uri.parse.
        packageName = "package:" + getText(R.string.packageName);
        urlpath = "" + getText(R.string.downloadApk);

        tvInstallVersion = (TextView) findViewById(R.id.tvInstallVersion);
        // Matches on the user-visible label, not the package name, and yields an empty string when
        // no installed app carries that label. This local variable hides the version field.
        String version = getInstallPackageVersionInfo(appName);
        tvInstallVersion.setText("app version no :: "+version);

        // The version check starts only with a connection. The task gets the endpoint from the
        // getVersion resource and an empty JSON object as the request body.
        if(RemoteConnectionUtil.checkConnection(this)){
            new ForceUpdateTask().execute(getResources().getString(R.string.getVersion),"{}");
        }else{
            Toast.makeText(this,getString(R.string.noInternetConnection),Toast.LENGTH_SHORT).show();
            this.finish();
        }
         }
    /**
     * Label and version name of one installed package; both start as empty strings until
     * getInstalledApps fills them.
     */
    class PInfo {
        private String appname = "";
        private String versionName = "";
    }

    /**
     * Scans linearly and compares labels case-insensitively, stopping at the first hit. If two
     * packages share a label, the one listed first by getInstalledPackages wins.
     */
    private String getInstallPackageVersionInfo(String appName)
    {

        String installVersion = "";

        ArrayList<PInfo> apps = getInstalledApps(false);

        for (int i = 0, max = apps.size(); i < max; i++)
        {
            System.out.println("Insatlled version "+apps.get(i).appname);
            if(apps.get(i).appname.equalsIgnoreCase(appName))
            {
                installVersion = apps.get(i).versionName;
                break;
            }
        }

        Log.d("Version:", installVersion);
        return installVersion;

    }



    /**
     * Reads the running app's versionName from PackageManager. If the lookup throws
     * NameNotFoundException, it prints the stack trace and returns an empty string.
     */
    private String getVersionName() {
        String versionName = "";
        PackageManager packageManager = this.getPackageManager();
        try {

            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            int versionCOde = packageInfo.versionCode;
            versionName = packageInfo.versionName;


            Log.d("app info:", "versionName:" + versionName + "" + " versionCode:"+ versionCOde);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }





    /**
     * When getSysPackages is false, packages with a null versionName are skipped; when it is true,
     * they are kept with a null versionName. Every kept entry pays for a loadLabel call.
     */
    private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
        ArrayList<PInfo> res = new ArrayList<PInfo>();
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if ((!getSysPackages) && (p.versionName == null)) {
                continue;
            }
            PInfo newInfo = new PInfo();
            newInfo.appname = p.applicationInfo.loadLabel(getPackageManager()).toString();
            newInfo.versionName = p.versionName;
            res.add(newInfo);
        }
        return res;
    }


    /**
     * Finishing in onStop means that once another activity or the store covers this screen, it is
     * gone rather than left on the back stack.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }



    /**
     * The dialog cannot be dismissed by back or by tapping outside, so the user must pick OK
     * (store listing for this app's own package) or Cancel (close the screen).
     */
    public void buildAlertForUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.newVersionAvailable)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        final String appPackageName = getPackageName();
                        try {
                            // If no installed app handles the market: scheme, startActivity
                            // throws, and the catch falls back to the store's web page for the
                            // same package id.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SelfInstallActivity.this.finish();
                    }
                });
        builder.show();
    }

    /**
     * long running background task
     */
    static class LongRunningIO extends AsyncTask<String, Integer, Void> {

        /**
         * Set only through attach(); onPreExecute already uses it as the dialog context, so
         * attach() must run before execute().
         */
        private SelfInstallActivity selfInstallActivity = null;
        private boolean mDone = false;
        private String PackageName;
        private ProgressDialog progressBar;
        private String urlpath;
        private String ApkName;
        private String brandId;
        /**
         * Written on the worker thread in doInBackground and read in onPostExecute to pick the
         * result message.
         */
        private boolean installed = false;


        boolean isDone() {
            return mDone;
        }

        @Override
        protected void onPreExecute() {
            /**
             * display progress dialog
             */
            progressBar = new ProgressDialog(selfInstallActivity);
            progressBar.setCancelable(true);
            progressBar.setMessage("App is being upgraded.");
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            /**
             * during the slow running operations
             */
            PackageName = params[0];
            urlpath = params[1];
            ApkName = params[2];
            brandId = params[3];

            // The dialog's message is changed on the main thread, in onProgressUpdate.
            publishProgress(0);


            String PATH = Environment.getExternalStorageDirectory() + "/Download/";
            String localPath = RemoteConnectionUtil.downloadApk(selfInstallActivity, urlpath, brandId, PATH, ApkName);

            // A null path from downloadApk means the download failed. The installer opens only
            // when the file also has the running app's package name and signatures.
            if (localPath != null && hasMatchingSignature(localPath)) {

                progressBar.setProgress(50);
                InstallApplication();
                // Only means the installer intent was started; whether the user completed the
                // install is not known here.
                installed = true;
                progressBar.setProgress(75);
                progressBar.setProgress(100);
            } else {
                progressBar.setProgress(100);
            }
            mDone = true;
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setMessage("App upgrade progressing..... Downloading the new app.");
        }

        /**
         * Returns false when the archive cannot be parsed, has no signatures, or the running
         * package cannot be found.
         */
        private boolean hasMatchingSignature(String apkPath) {
            PackageManager pm = selfInstallActivity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            try {
                PackageInfo installed = pm.getPackageInfo(selfInstallActivity.getPackageName(), PackageManager.GET_SIGNATURES);
                // Both the package names and the whole signature arrays must match; Arrays.equals
                // compares element by element and in order, so the same signers in another order
                // do not match.
                return installed.packageName.equals(archive.packageName)
                        && Arrays.equals(archive.signatures, installed.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        void attach(SelfInstallActivity activity) {
            selfInstallActivity = activity;
        }

        void detach() {
            selfInstallActivity = null;
        }

        /**
         * Reached after doInBackground returns; it closes the progress dialog and reports the
         * outcome from the installed flag through AlertUtil.
         */
        @Override
        protected void onPostExecute(Void result) {
            progressBar.setProgress(100);
            super.onPostExecute(result);
            progressBar.dismiss();
            if (installed) {
                AlertUtil.showAlert(selfInstallActivity,"App upgaded","New Application is installed");
            } else {
                AlertUtil.showAlert(selfInstallActivity,"App not upgraded","New Application could not be installed");
            }
        }

        /**
         * setDataAndType replaces the package URI set in the constructor, so the installer
         * receives the APK file URI with the package-archive MIME type.
         */
        public void InstallApplication() {
            Uri packageURI = Uri.parse(PackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, packageURI);
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + ApkName))
                    , "application/vnd.android.package-archive");
            selfInstallActivity.startActivity(intent);
        }

        /**
         * ACTION_DELETE with a "package:" URI asks the system to uninstall that package; the user
         * confirms it there.
         */
        public void UnInstallApplication(String packageName) {
            Uri packageURI = Uri.parse(packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            selfInstallActivity.startActivity(uninstallIntent);
        }
    }

    /**
     * Does nothing when the version check never started or its dialog is already closed.
     */
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Login state comes from the "LOGIN" preferences, and a missing hasLoggedIn counts as false.
     * This activity does not finish itself here; onStop ends it once the next screen covers it.
     */
    public void chooseActivity(){
        SharedPreferences sharedPreferences = getSharedPreferences("LOGIN", MODE_PRIVATE);
        boolean isLoggedIn = sharedPreferences.getBoolean("hasLoggedIn", false);
        Intent intent;
        if(isLoggedIn) {
            intent = new Intent(getBaseContext(), SurveyListActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(getBaseContext(),SignUpLoginActivity.class);
            startActivity(intent);
        }
    }
    /**
     * asynctask to get if force update available
     */
    private class ForceUpdateTask extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
                super.onPreExecute();
            // Not cancelable, so the user waits for the version response before any navigation.
            progressDialog = new ProgressDialog(SelfInstallActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.checkVersionWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns the raw response body; onPostExecute treats null or an empty string as a
            // server failure.
            return RemoteConnectionUtil.makeHttpUrlConnection(params[0],params[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if (s!=null && !s.isEmpty()){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    String version = jsonObject.getString("version");
                    // The response needs both a status and a version key. If either is missing,
                    // the JSON exception is caught and, as on any server failure, the screen closes.
                    if(status==200) {
                        String current_Version = getVersionName();
                        Log.d("Current Version:", "" + current_Version + " this");

                        // Any difference counts, whether the server's version is newer or older.
                        // For example, server "1.2" against installed "1.10" still prompts,
                        // because the compare is on text, not numbers.
                        if (!version.equalsIgnoreCase(current_Version)) {
                            buildAlertForUpdate();
                        }else{
                            // An empty saved language means none was ever chosen, so language
                            // selection comes first and this screen closes itself.
                            String language = getSharedPreferences("language",MODE_PRIVATE).getString("selectedLanguage","");
                            if(language.isEmpty()){
                                Intent intent = new Intent(getBaseContext(),SelectLanguageActivity.class);
                                intent.putExtra("activity","");
                                startActivity(intent);
                                SelfInstallActivity.this.finish();
                            }else {
                                chooseActivity();
                            }
                        }
                    }else{
                        Toast.makeText(SelfInstallActivity.this,getResources().getString(R.string.someProblemAtServer),Toast.LENGTH_SHORT).show();
                        SelfInstallActivity.this.finish();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(SelfInstallActivity.this,getResources().getString(R.string.someProblemAtServer),Toast.LENGTH_SHORT).show();
                    SelfInstallActivity.this.finish();
                }
            }else{
                Toast.makeText(SelfInstallActivity.this,getResources().getString(R.string.someProblemAtServer),Toast.LENGTH_SHORT).show();
                SelfInstallActivity.this.finish();
            }
        }
    }

    /**
     * "English" in any case, or no saved value, selects "en"; every other value, such as "Hindi",
     * selects "hi". The locale goes into the default Locale and into the base, application and
     * activity Resources, so later string lookups in each of those contexts use it.
     */
    public void setLanguage() {
        String language = getSharedPreferences("language",MODE_PRIVATE).getString("selectedLanguage","");
        Locale locale;
        if ("English".equalsIgnoreCase(language) || language.isEmpty()) {
            locale = new Locale("en");
        } else {
            locale = new Locale("hi");
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        getApplicationContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

}

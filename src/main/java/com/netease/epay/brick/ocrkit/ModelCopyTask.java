/*
 * Copies the bank card model, and the license when needed, from assets into an app-private folder
 * on a background thread, then opens the scan screen with both paths. bizNetCallerClazz and
 * bankCardKeeper are chained setters that must be called before execute, because onPostExecute
 * reads cardKeeper. doInBackground returns the license path first and the model path second.
 * onPostExecute passes both to OcrKitsHelper.bankCardScan.
 */
package com.netease.epay.brick.ocrkit;

import android.app.Activity;
import android.os.AsyncTask;

import com.netease.epay.brick.ocrkit.open.BizNetCaller;
import com.netease.epay.brick.ocrkit.util.FileUtil;

import java.io.File;

public class ModelCopyTask extends AsyncTask<Void, Void, String[]> {
    private String cardKeeper;
    private Activity activity;
    private String licFilePath;
    private String filesPath;
    private String modelName;

    public ModelCopyTask(Activity activity, String licPath) {
        // Resolves to the senseTime2 folder under the files directory, with a trailing separator
        // so file names can be appended directly.
        filesPath = OCRUtils.getFilePath(activity, "senseTime2", false);
        this.activity = activity;
        this.licFilePath = licPath;
        modelName = OCRConstants.BANK_MODEL_FILE_NAME;
    }

    public ModelCopyTask bizNetCallerClazz(Class<? extends BizNetCaller> clazz) {
        try {
            // Stores a fresh instance in the shared static; if instantiation fails, the error is
            // only printed and the previous value stays.
            OCRCallBackKeeper.netCaller = clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return this;
    }

    public ModelCopyTask bankCardKeeper(String cardKeeper) {
        this.cardKeeper = cardKeeper;
        return this;
    }

    @Override
    protected String[] doInBackground(Void... voids) {
        String[] licAndModelPaths = new String[2];
        File bankModelFile = new File(filesPath);
        if (!bankModelFile.exists()) {
            bankModelFile.mkdirs();
        }

        // The model is copied on every run, whatever is already on disk.
        FileUtil.copyAssetsToFile(activity.getApplicationContext(), modelName, filesPath + modelName);
        if(licFilePath != null) {
            File licFile = new File(licFilePath);

            // A caller-supplied license is kept only if it exists and is non-empty; otherwise the
            // asset copy is used.
            if (!licFile.exists() || licFile.length() == 0) {
                licFilePath = copyLic();
            }
        }else{
            licFilePath = copyLic();
        }

        licAndModelPaths[0] = licFilePath;
        licAndModelPaths[1] = filesPath + modelName;
        return licAndModelPaths;
    }

    private String copyLic() {
        String licPath = filesPath + OCRConstants.LICENSE_FILE_NAME;
        FileUtil.copyAssetsToFile(activity.getApplicationContext(), OCRConstants.LICENSE_FILE_NAME, licPath);
        return licPath;
    }

    @Override
    protected void onPostExecute(String[] strings) {
        super.onPostExecute(strings);
        OcrKitsHelper.bankCardScan(activity, cardKeeper, strings[0], strings[1]);
        // Drops the activity reference once the scan screen has been launched.
        activity = null;
    }
}

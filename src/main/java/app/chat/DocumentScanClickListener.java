/*
 * Handles a choice from a three-option dialog: option 0 starts the on-device document scanner
 * through Google Play services, option 1 opens a system file picker, and any other option launches
 * the camera into a file the app creates. The scanner path runs a chain of checks, and each check
 * can settle the outcome early: device memory, a one-time module request, the Play services
 * version, and whether the scanner activity resolves. The outcome is always a task, either failed
 * or carrying an IntentSender, and both its success and its failure go to ScanResultListener. The
 * picker and camera paths report any launch failure through deliverFileResult(null).
 */
package app.chat;

import scansupport.ScanError;
import scansupport.ScanEvent;
import scansupport.ScanEventBuilder;
import scansupport.IntentFlags;
import scansupport.EventParams;
import scansupport.TaskResults;
import tasks.ResultTask;
import tasks.TaskExecutor;
import tasks.TaskExecutorHolder;
import apioptions.ApiOptionsBuilder;
import requests.Request;
import features.ApiFeature;
import modules.FeatureRequest;
import modules.ResultListener;
import client.ClientConfig;
import client.ClientSettingsHolder;
import client.ClientOptions;
import client.ScanClient;
import client.FeatureSource;
import clientimpl.ScanClientImpl;
import clientimpl.FeatureComparator;
import clientimpl.FeatureSet;
import results.ScanResult;
import requests.TaskApiCallBuilder;
import catalog.FeatureCatalog;
import errors.ScanException;
import checks.Equality;
import docscan.model.ScanOptionsBuilder;
import docscan.model.ScanOptions;
import docscan.ScanCallbacks;
import docscan.ScanSession;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.mlkit.vision.documentscanner.internal.GmsDocumentScanningDelegateActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import tr.com.murosoft.sohbet.MainActivity;

/**
 * Keeps the activity that owns the dialog; all launches and results go through it.
 */
public final class DocumentScanClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public DocumentScanClickListener(MainActivity mainActivity) { activity = mainActivity; }
    /**
     * Branches on which: 0 is the scanner, and every other value falls into the else branch. The
     * scanner options ask for at most 10 pages and two modes, 102 then 101, copied into a two-slot
     * array. elapsedRealtime and currentTimeMillis are captured once and passed unchanged to every
     * logFailure call. A UI creation event is logged before any check runs.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) { MainActivity ref = activity; if (which == 0) { ref.enhancing = ref.awaitingScan; ScanOptionsBuilder builder = new ScanOptionsBuilder(); builder.maxPages = 10; builder.allowedModes = Arrays.copyOf(new int[]{102}, 2); builder.allowedModes[1] = 101; builder.autoCrop = true; builder.enhanceImage = true; builder.allowGallery = true; builder.allowImport = true; ScanOptions opts = new ScanOptions(builder); ScanSession session = new ScanSession(opts); long startTime = SystemClock.elapsedRealtime(); long startWall = System.currentTimeMillis(); Context context = ref.getApplicationContext(); ScanEventBuilder event = new ScanEventBuilder(); ApiOptionsBuilder optionsBuilder = new ApiOptionsBuilder(); optionsBuilder.clientId = session.clientId; event.eventParams = new EventParams(optionsBuilder); Request logRequest = new Request(event); ScanEvent eventType = ScanEvent.ON_DEVICE_DOCUMENT_SCANNER_UI_CREATE; session.eventLogger.log(logRequest, eventType); ResultTask task = null;
                // Set once a failure task has been chosen; each later step checks it, so the first
                // failing check decides the outcome.
                boolean failed = false;
                // Becomes true only when a new enough Play services package resolves the scan
                // action; otherwise step 3 produces the version failure.
                boolean available = false;

                // 1. Sistem Belleği Kontrolü
                ActivityManager am = (ActivityManager) context.getSystemService("activity");
                // When getSystemService returns no ActivityManager, the memory check is skipped
                // rather than failed.
                if (am != null) {
                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(mi);
                    // totalMem is in bytes, so three divisions by 1024 give GiB: 2147483648 bytes
                    // is 2.0 and passes, while 1610612736 bytes is 1.5 and falls below the 1.7
                    // limit.
                    float totalGb = (mi.totalMem / 1024.0f) / 1024.0f / 1024.0f;
                    // The StringBuilder capacity is only a size hint: 17 is the length of the
                    // fixed prefix, plus the digits of the number.
                    String msg = new StringBuilder(String.valueOf(totalGb).length() + 17).append("total RAM (GB) = ").append(totalGb).toString();
                    // The message is always built but only printed when debug logging is enabled
                    // for this tag.
                    if (Log.isLoggable("GmsDocumentScannerImpl", Log.DEBUG)) {
                        Log.d("GmsDocumentScannerImpl", msg);
                    }
                    if (totalGb < 1.7f) {
                        session.logFailure(ScanError.LOW_MEMORY, startTime, startWall);
                        String limMsg = new StringBuilder(String.valueOf(1.7f).length() + 65).append("Device RAM is below the minimal requirement for this feature: 1.7 GB").toString();
                        // A failed task is produced instead of an exception being thrown, so this
                        // failure reaches the same failure listener as the others.
                        task = TaskResults.failed(new ScanException(limMsg));
                        failed = true;
                    }
                }

                // 2. Modül Entegrasyonu
                if (!failed) {
                    // The static flag makes this module request run once per process, the first
                    // time the scanner option is chosen, even if later steps fail.
                    if (!ScanSession.initialized) {
                        ArrayList reqList = new ArrayList();
                        ApiFeature[] featReq = session.features;
                        reqList.add(new FeatureRequest(featReq));
                        // checkArgument rejects an empty request list; here the list holds exactly
                        // one FeatureRequest.
                        Equality.checkArgument("APIs must not be empty.", !reqList.isEmpty());
                        ClientConfig set = ClientSettingsHolder.settings;
                        ClientOptions opt = ClientOptions.options;
                        Request imp = ScanClientImpl.clientRequest;
                        ScanClient clien = new ScanClientImpl(context, imp, set, opt);
                        // The TreeSet with FeatureComparator orders the features from every
                        // request and drops any that the comparator treats as equal, so each
                        // feature is requested once.
                        TreeSet ts = new TreeSet(FeatureComparator.comparator);
                        for (Object obj : reqList) {
                            Collections.addAll(ts, ((FeatureSource) obj).getFeatures());
                        }
                        ArrayList fSet = new ArrayList(ts);
                        FeatureSet set2 = new FeatureSet(fSet, true, null, null);
                        ResultTask gatheringTask;
                        // With nothing to request, the gathering step succeeds at once with an
                        // empty ScanResult and no client call is made.
                        if (set2.features.isEmpty()) {
                            gatheringTask = TaskResults.succeeded(new ScanResult(0, false));
                        } else {
                            // The request builder receives the scanner feature, a true flag, the
                            // code 27304 and a Request wrapping the client, 28 and the feature
                            // set; clien.submit then sends the built request.
                            TaskApiCallBuilder resBuilder = TaskApiCallBuilder.builder();
                            resBuilder.features = new ApiFeature[]{FeatureCatalog.DOCUMENT_SCAN};
                            resBuilder.autoResolveMissingFeatures = true;
                            resBuilder.methodKey = 27304;
                            resBuilder.call = new Request(clien, 28, set2);
                            gatheringTask = clien.submit(0, resBuilder.build());
                        }
                        // Only a failure listener is attached, and the flag below is set without
                        // waiting for the task to finish.
                        ResultListener listener = new ResultListener();
                        gatheringTask.addFailureListener(TaskExecutorHolder.executor, listener);
                        ScanSession.initialized = true;
                    }

                    // 3. Google Play Servisleri Sürüm Kontrolü
                    
                    // Stays 0 when the Play services package is not installed, and 0 then fails
                    // the version threshold below.
                    int gmsVersion = 0;
                    try {
                        gmsVersion = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.w("GooglePlayServicesUtil", "Google Play services is missing.");
                    }
                    
                    String gmsMsg = new StringBuilder(String.valueOf(gmsVersion).length() + 11).append("gmsVersion=").append(gmsVersion).toString();
                    if (Log.isLoggable("GmsDocumentScannerImpl", Log.DEBUG)) {
                        Log.d("GmsDocumentScannerImpl", gmsMsg);
                    }

                    // Both conditions are needed: a version code at or above the fixed minimum,
                    // and an activity inside that package that handles the scan action.
                    if (gmsVersion >= 233900000) {
                        PackageManager pm = context.getPackageManager();
                        Intent intent = new Intent().setPackage("com.google.android.gms").setAction("com.google.android.gms.mlkit.ACTION_SCAN_DOCUMENT");
                        // resolveActivity returns null when no activity in that package accepts
                        // the action, so availability is found without launching anything.
                        boolean isAvail = intent.resolveActivity(pm) != null;
                        String availMsg = new StringBuilder(String.valueOf(isAvail).length() + 27).append("isDocScanActivityAvailable=").append(isAvail).toString();
                        if (Log.isLoggable("GmsDocumentScannerImpl", Log.DEBUG)) {
                            Log.d("GmsDocumentScannerImpl", availMsg);
                        }
                        if (isAvail) {
                            task = null;
                            available = true;
                        }
                    }

                    // Covers both a version that is too low and an action that does not resolve,
                    // and logs both under the same version error.
                    if (!available) {
                        session.logFailure(ScanError.GOOGLE_PLAY_SERVICES_VERSION_TOO_OLD, startTime, startWall);
                        task = TaskResults.failed(new ScanException("Feature not available in the current version of the Google Play services"));
                        failed = true;
                    }
                }

                // 4. Activity Yolunu Belirleme
                if (!failed && task == null) {
                    // The callbacks binder is tagged with the scanner callback interface
                    // descriptor and placed in a Bundle extra, so the scanner UI can call back
                    // into this process.
                    ScanCallbacks callbacks = new ScanCallbacks();
                    callbacks.attachInterface(callbacks, "com.google.mlkit.vision.docscan.ui.aidls.IDocumentScannerCallbacks");
                    Bundle extras = new Bundle();
                    extras.putBinder("bundle_binder_extra_callbacks", callbacks);
                    
                    // The launch intent targets the local delegate activity and asks for result
                    // URIs in the returned intent; the second Intent only collects extras, which
                    // putExtras then copies onto the launch intent.
                    Intent launchIntent = new Intent(ref, GmsDocumentScanningDelegateActivity.class).putExtra("boolean_extra_request_uris_in_result_intent", true);
                    Intent mixExtras = new Intent().putParcelableArrayListExtra("uri_array_extra_initial_image_uris", null).putExtra("int_extra_default_capture_mode", 1).putExtra("boolean_extra_flash_mode_change_allowed", true);
                    
                    ScanOptions originalOpts = session.options;
                    // The session options map onto scanner extras: maxPages becomes the page
                    // limit, allowedModes the result formats, and the four booleans plus
                    // cachedHandle feed the extras they are passed to. setFlags(1) replaces all
                    // flags with FLAG_GRANT_READ_URI_PERMISSION.
                    Intent finalLaunchIntent = launchIntent.putExtras(mixExtras.putExtra("boolean_extra_gallery_import_allowed", true).putExtra("boolean_extra_enable_gallery_import_auto_transform", true).putExtra("int_extra_page_limit_max", originalOpts.maxPages).putExtra("boolean_extra_page_edit_listener_enabled", false).putExtra("int_array_extra_result_formats", originalOpts.allowedModes).putExtra("boolean_extra_enable_all_new_features_by_default", originalOpts.autoCrop).putExtra("boolean_extra_filter_allowed", originalOpts.enhanceImage).putExtra("boolean_extra_shadow_removal_allowed", originalOpts.allowGallery).putExtra("boolean_extra_stain_removal_allowed", originalOpts.allowImport).putExtra("boolean_extra_enable_compute_hash_for_gallery_image", false).putExtra("boolean_extra_enable_auto_enhancements", originalOpts.cachedHandle).putExtra("string_extra_camera_id", "")).setFlags(1).putExtra("bundle_binder_extra_callbacks", extras);
                    
                    // When this code runs inside the Play services package itself, the intent is
                    // passed through GmsDocumentScanningDelegateActivity.prepareIntent and then
                    // pointed at the internal scanning activity.
                    if (context.getPackageName().equals("com.google.android.gms")) {
                        finalLaunchIntent = GmsDocumentScanningDelegateActivity.prepareIntent(context, finalLaunchIntent).setComponent(new ComponentName("com.google.android.gms", "com.google.android.gms.mlkit.docscan.ui.DocumentScanningActivity"));
                    }
                    
                    // The static counter gives each PendingIntent a new request code; the system
                    // reuses an existing PendingIntent with the same request code and an equal
                    // intent, so distinct codes keep earlier scans from being handed back.
                    int reqCode = ScanSession.requestCounter++;
                    ClipData clipData = IntentFlags.clipData;
                    
                    // PendingIntent bayraklarının doğrulanması
                    if (finalLaunchIntent.getComponent() == null) {
                        throw new IllegalArgumentException("Must set component on Intent.");
                    }
                    // Rejects contradictory mutability settings before the PendingIntent is
                    // created, using IntentFlags.matches against PendingIntent.FLAG_IMMUTABLE, the flag
                    // named in the messages.
                    if (IntentFlags.matches(0, 1)) {
                        if (IntentFlags.matches(PendingIntent.FLAG_IMMUTABLE, PendingIntent.FLAG_IMMUTABLE)) {
                            throw new IllegalArgumentException("Cannot set mutability flags if PendingIntent.FLAG_IMMUTABLE is set.");
                        }
                    } else if (!IntentFlags.matches(PendingIntent.FLAG_IMMUTABLE, PendingIntent.FLAG_IMMUTABLE)) {
                        throw new IllegalArgumentException("Must set PendingIntent.FLAG_IMMUTABLE for SDK >= 23 if no parts of intent are mutable.");
                    }
                    
                    // Works on a copy, so finalLaunchIntent itself stays as built while empty
                    // fields are filled.
                    Intent intentCopy = new Intent(finalLaunchIntent);
                    // When the immutable check does not match, an unset package, action, category,
                    // data or clip data is filled with a placeholder, each unless its own
                    // IntentFlags.matches check matches; fields that are already set are left
                    // alone.
                    if (!IntentFlags.matches(PendingIntent.FLAG_IMMUTABLE, PendingIntent.FLAG_IMMUTABLE)) {
                        if (intentCopy.getPackage() == null) intentCopy.setPackage(intentCopy.getComponent().getPackageName());
                        if (!IntentFlags.matches(0, 3) && intentCopy.getAction() == null) intentCopy.setAction("");
                        if (!IntentFlags.matches(0, 9) && intentCopy.getCategories() == null) intentCopy.addCategory("");
                        if (!IntentFlags.matches(0, 5) && intentCopy.getData() == null) intentCopy.setDataAndType(Uri.EMPTY, "*/*");
                        if (!IntentFlags.matches(0, 17) && intentCopy.getClipData() == null) intentCopy.setClipData(IntentFlags.clipData);
                    }
                    
                    // FLAG_IMMUTABLE, as the checks above require.
                    PendingIntent pendingIntent = PendingIntent.getActivity(ref, reqCode, intentCopy, PendingIntent.FLAG_IMMUTABLE);
                    // A null PendingIntent becomes a failed task logged as an unknown error, so
                    // step 4 never leaves task null.
                    if (pendingIntent != null) {
                        task = TaskResults.succeeded(pendingIntent.getIntentSender());
                    } else {
                        session.logFailure(ScanError.UNKNOWN_ERROR, startTime, startWall);
                        task = TaskResults.failed(new ScanException("Failed to create IntentSender"));
                    }
                }
                // task is always set here: each failing check assigns a failed task, and step 4
                // assigns one on success. Two separate ScanResultListener instances on the shared
                // executor receive the IntentSender on success and the exception on failure.
                ScanResultListener srListener = new ScanResultListener(ref); TaskExecutor executor = TaskExecutorHolder.executor; task.addSuccessListener(executor, srListener); ScanResultListener halListener = new ScanResultListener(ref); task.addFailureListener(executor, halListener); } else {
            // Belge seçme veya kamera çekimi.
            // A value of 1 opens a chooser over the document picker; any other value in this
            // branch starts the camera.
            if (which == 1) {
                Intent request = new Intent("android.intent.action.GET_CONTENT");
                request.addCategory("android.intent.category.OPENABLE");
                request.setType("*/*");
                request.putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/*", "application/pdf", "text/xml", "application/xml", "text/csv", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"});
                try {
                    // Request code 1101 marks picker results in the activity's result callback,
                    // and 1103 below marks camera results.
                    ref.startActivityForResult(Intent.createChooser(request, "Belge seç"), 1101);
                } catch (RuntimeException unused) {
                    Toast.makeText(ref, "Dosya seçici açılamadı.", Toast.LENGTH_LONG).show();
                    ref.deliverFileResult(null);
                }
                // Returns so that the camera code below never runs for option 1.
                return;
            }

            Intent capture = new Intent("android.media.action.IMAGE_CAPTURE");
            try {
                // The file is created before launching so its content URI can be handed to the
                // camera; the authority, the package name plus .fileprovider, must match the
                // declared FileProvider.
                File file = ref.createImageFile();
                ref.cameraImageUri = FileProvider.getUriForFile(ref, ref.getPackageName() + ".fileprovider", file);
                // The output extra tells the camera to write the full image to that URI, and the
                // grant flags let the camera read and write there.
                capture.putExtra("output", ref.cameraImageUri);
                capture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (IOException unused) {
                // cameraImageUri is cleared on every failure path, so it never points at a capture
                // that did not start.
                ref.cameraImageUri = null;
                Toast.makeText(ref, "Kamera dosyası hazırlanamadı.", Toast.LENGTH_LONG).show();
                ref.deliverFileResult(null);
                return;
            }
            try {
                ref.startActivityForResult(capture, 1103);
            } catch (RuntimeException unused) {
                ref.cameraImageUri = null;
                Toast.makeText(ref, "Kamera açılamadı.", Toast.LENGTH_LONG).show();
                ref.deliverFileResult(null);
            }
        } }
}

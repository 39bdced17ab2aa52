/*
 * Hosts an embedded ZXing barcode scanner below a toolbar and returns the first code it reads to
 * the activity that started it. A CaptureManager is set up from the launching intent and receives
 * the activity's resume, pause, destroy and state-save events, so the camera follows the
 * activity's lifecycle. A continuous decode callback puts the decoded text in the result intent
 * under the result key with RESULT_OK and finishes. Back and up end with RESULT_CANCELED instead.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities.NovaCorrespondencias;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixmedor.condoprosupervisao.R;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

public class ScannerEtiquetaActivity extends AppCompatActivity implements DecoratedBarcodeView.TorchListener {

        private CaptureManager capture;
        private DecoratedBarcodeView barcodeScannerView;
        Toolbar toolbar;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                setContentView(R.layout.activity_custom_scanner);
                initViews();

                barcodeScannerView.setTorchListener(this);


                // The capture manager ties the scanner view to this activity and must exist before
                // onResume, which calls into it.
                capture = new CaptureManager(this, barcodeScannerView);

                // Reads the scanner options from the launching intent and restores any saved state
                // before decoding starts.
                capture.initializeFromIntent(this.getIntent(), savedInstanceState);
                capture.decode();

                // This callback is registered after decode and handles the reads; the first code
                // read is returned and the activity finishes.
                barcodeScannerView.decodeContinuous(new BarcodeCallback() {
                        @Override
                        public void barcodeResult(BarcodeResult result) {
                                Intent intent = new Intent();
                                // Only the decoded text is returned, keyed by the R.string.result
                                // string, so the caller must read the extra under that same key.
                                intent.putExtra(getString(R.string.result), result.getText());
                                setResult(RESULT_OK, intent);
                                finish();
                        }
                        @Override
                        public void possibleResultPoints(List<ResultPoint> resultPoints) {
                        }
                });
        }

        private void initViews() {
                toolbar = findViewById(R.id.toolbar);
                barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);

                setSupportActionBar(toolbar);
                getSupportActionBar().setTitle(getString(R.string.nova_correspondencia));
                getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        @Override
        public void onBackPressed() {
                // override back button so zxing activity results give RESULT_CANCELED
                setResult(RESULT_CANCELED, new Intent());
                // finish is called without super.onBackPressed, so the result set just above is
                // the one delivered to the caller.
                finish();
        }

        @Override
        public boolean onSupportNavigateUp() {
                // Up navigation reuses the back path, so it also returns RESULT_CANCELED.
                onBackPressed();

                return super.onSupportNavigateUp();
        }

        @Override
        public void onTorchOn() {
                Log.i("","");
        }

        @Override
        public void onTorchOff() {
                Log.i("","");
        }

        @Override
        protected void onResume() {
                super.onResume();
                // The capture manager must receive resume and pause so that it starts and releases
                // the camera in step with the activity.
                capture.onResume();
        }

        @Override
        protected void onPause() {
                super.onPause();
                capture.onPause();
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                capture.onDestroy();
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                // Saving the capture manager's state lets initializeFromIntent restore it when the
                // activity is recreated.
                capture.onSaveInstanceState(outState);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                // The scanner view gets the first chance at each key press; any key it does not
                // consume falls through to the default handling.
                return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
}

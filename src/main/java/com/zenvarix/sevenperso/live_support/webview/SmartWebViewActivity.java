package com.zenvarix.sevenperso.live_support.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvarix.sevenperso.live_support.config.SmartWebView;

/**
 * Écran du chat de support : une WebView (construite dans le code) qui charge
 * SmartWebView.getASWV_URL avec les options statiques de SmartWebView (JavaScript, envoi de
 * fichiers et leur type, fichiers multiples, zoom, localisation). Les liens s'ouvrent dans la
 * WebView (ASWP_EXTURL faux) ; caméra, barre de progression, hors ligne et notation ne sont pas
 * gérés, leurs options étant fausses.
 */
public class SmartWebViewActivity extends Activity {
	private static final int CHOIX_FICHIER = 1;

	private WebView mWebView;
	// Rappel de la page en attente du ou des fichiers choisis
	private ValueCallback<Uri[]> mRappelFichiers;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mWebView = new WebView(this);
		WebSettings lReglages = mWebView.getSettings();
		lReglages.setJavaScriptEnabled(SmartWebView.ASWP_JSCRIPT);
		lReglages.setDomStorageEnabled(true);
		lReglages.setAllowFileAccess(SmartWebView.ASWP_FUPLOAD);
		lReglages.setSupportZoom(SmartWebView.ASWP_ZOOM);
		lReglages.setBuiltInZoomControls(SmartWebView.ASWP_ZOOM);
		lReglages.setDisplayZoomControls(false);
		lReglages.setGeolocationEnabled(SmartWebView.ASWP_LOCATION);

		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView pWebView, ValueCallback<Uri[]> pRappel, FileChooserParams pParams) {
				if (!SmartWebView.ASWP_FUPLOAD)
					return false;
				// un choix précédent resté sans réponse est annulé
				if (mRappelFichiers != null)
					mRappelFichiers.onReceiveValue(null);
				mRappelFichiers = pRappel;
				Intent lIntent = new Intent(Intent.ACTION_GET_CONTENT);
				lIntent.addCategory(Intent.CATEGORY_OPENABLE);
				lIntent.setType(SmartWebView.ASWV_F_TYPE);
				lIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, SmartWebView.ASWP_MULFILE);
				startActivityForResult(Intent.createChooser(lIntent, "Choisir un fichier"), CHOIX_FICHIER);
				return true;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String pOrigine, GeolocationPermissions.Callback pRappel) {
				pRappel.invoke(pOrigine, SmartWebView.ASWP_LOCATION, false);
			}
		});

		setContentView(mWebView);
		mWebView.loadUrl(SmartWebView.getASWV_URL(this));
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		if (pRequestCode == CHOIX_FICHIER && mRappelFichiers != null) {
			// rien de choisi : null ; plusieurs fichiers : dans le ClipData ; un seul : getData
			Uri[] lUris = null;
			if (pResultCode == RESULT_OK && pData != null) {
				if (pData.getClipData() != null) {
					lUris = new Uri[pData.getClipData().getItemCount()];
					for (int i = 0; i < lUris.length; i++)
						lUris[i] = pData.getClipData().getItemAt(i).getUri();
				} else if (pData.getData() != null) {
					lUris = new Uri[] { pData.getData() };
				}
			}
			mRappelFichiers.onReceiveValue(lUris);
			mRappelFichiers = null;
		}
	}
}

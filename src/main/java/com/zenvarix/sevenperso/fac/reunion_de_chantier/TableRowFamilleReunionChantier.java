/*
 * Builds one TableRow from a LigneReunionChantierBO, with a label, a company button, four
 * checkboxes and signature and register buttons on a first line and a free-text field below, each
 * seeded from the object. Clicks go through onClick, which ties lateness and signing to the
 * presence box, stores the row in the static mLigneCliquee before starting the contact picker or
 * register activity, or opens the signature dialog. The dialog's MySurfaceView draws strokes into
 * the shared mBitmap, which Valider writes as a JPEG named after the row id; the constructor
 * checks that path to offer deletion instead.
 */
package com.zenvarix.sevenperso.fac.reunion_de_chantier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.registre_journal.RegistreJournalActivity;
import com.zenvarix.sevenperso.objet_metier.polygone.reunion_chantier.LigneReunionChantierBO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TableRowFamilleReunionChantier extends TableRow implements View.OnClickListener
{
	// Elements graphiques
	LinearLayout                       mLayoutFamille;
	public TextView                    mTextViewFamille;
	private LinearLayout               mLayoutEntreprise;
	public Button                      mButtonEntreprise;
	private LinearLayout               mLayoutPres;
	public CheckBox                    mCheckBoxPres;
	private LinearLayout               mLayoutRetard;
	public CheckBox                    mCheckBoxRetard;
	private LinearLayout               mLayoutConv;
	public CheckBox                    mCheckBoxConv;
	private LinearLayout               mLayoutDiff;
	public CheckBox                    mCheckBoxDiff;
	private LinearLayout               mLayoutSignature;
	public Button                      mButtonSignature;
	private LinearLayout               mLayoutRegistre;
	public Button                      mButtonRegistre;
	private LinearLayout               mLayoutEditTextPrecision;
	public EditText                    mEditTextPrecisions;
	// Reference a l'objet metier
	public final LigneReunionChantierBO     mLigneReunionChantierBO;
	// Liens inters
	private Context                    mContext;
	/**
	 * Static, so a single value is shared by every row: it holds the last row whose register or
	 * company button was clicked, set just before an activity is started for a result.
	 */
	public static TableRowFamilleReunionChantier mLigneCliquee;
	
	// Signature
	private SurfaceHolder        holder;

	/**
	 * Image behind the current signature; MySurfaceView.surfaceChanged replaces it with a blank
	 * white 900 by 300 bitmap and the Valider button reads it, so it holds whatever was drawn in
	 * the most recently shown dialog.
	 */
	private Bitmap               mBitmap;
	private ReunionChantierActivity mRCActivity;
	/**
	 * Size in pixels of both the drawing view and its bitmap, so touch coordinates map one to one
	 * onto bitmap pixels.
	 */
	static final int             SIGNATURE_LARGEUR        = 900;
	static final int             SIGNATURE_HAUTEUR        = 300;
	
	// Presets
	private static final String REGISTRE = "Registre";
	/**
	 * The signature button's label doubles as its state: onClick compares it with
	 * SUPPRIMER_SIGNATURE to choose between deleting the saved file and opening the dialog, so
	 * these strings must stay distinct.
	 */
	public static final String SIGNER = "Signer";
	public static final String SUPPRIMER_SIGNATURE = "Supprimer Signature";
	public static final String ECRIRE_NOM_ET_SIGNER = "Ecrire votre nom et Signer";
	private static final int TEXT_SIZE  = 17;
	private static final int TEXT_COLOR = Color.BLACK;
	private static final String SUPPRIMER_REGISTRE  = "Supprimer Registre";
	/**
	 * Single shared instances set on many child views across all rows; mutating one would change
	 * the layout of every view that uses it.
	 */
	static final LinearLayout.LayoutParams MATCH      = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	static final LinearLayout.LayoutParams WRAP       = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Request code for the register activity; the company picker uses 0, so the results of the two
	 * can be told apart.
	 */
	private static final int REGISTRE_JOURNAL = 1;
	
	/**
	 * pId becomes the view id and also names the signature file, so rows of the same meeting need
	 * distinct ids to keep their signatures apart.
	 */
	public TableRowFamilleReunionChantier(ReunionChantierActivity pRCActivity, LigneReunionChantierBO pLigneReunionChantierBO, int pId)
	{
		super(pRCActivity);
		
		mLigneReunionChantierBO = pLigneReunionChantierBO;
		mContext = pRCActivity;
		mRCActivity = pRCActivity;
		
		setId(pId);
		
		setGravity(Gravity.CENTER_VERTICAL);
		setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// Layout de la ligne entiere
		LayoutParams lLayoutDeuxLignesParams = new LayoutParams(ReunionChantierActivity.LARGEUR_ECRAN, LayoutParams.MATCH_PARENT);
		lLayoutDeuxLignesParams.setMargins(10, 10, 10, 10);
		LinearLayout lLayoutDeuxLignes = new LinearLayout(getContext());
		lLayoutDeuxLignes.setOrientation(LinearLayout.VERTICAL);
		lLayoutDeuxLignes.setGravity(Gravity.CENTER_VERTICAL);
		addView(lLayoutDeuxLignes);
		
		// Layout de la premiere ligne
		LayoutParams lLayoutLigne1Params = new LayoutParams(ReunionChantierActivity.LARGEUR_ECRAN, LayoutParams.MATCH_PARENT);
		lLayoutLigne1Params.setMargins(10, 10, 10, 0);
		LinearLayout lLayoutLigne1 = new LinearLayout(getContext());
		lLayoutLigne1.setGravity(Gravity.CENTER_VERTICAL);
		
		// Layout de la deuxieme ligne
		LayoutParams lLayoutLigne2Params = new LayoutParams(ReunionChantierActivity.LARGEUR_ECRAN, LayoutParams.MATCH_PARENT);
		lLayoutLigne2Params.setMargins(10, 0, 10, 10);
		LinearLayout lLayoutLigne2 = new LinearLayout(getContext());
		
		lLayoutDeuxLignes.addView(lLayoutLigne1);
		lLayoutDeuxLignes.addView(lLayoutLigne2);
		
		// La famille sur la premiere ligne
		LayoutParams lFamilleLayoutParams = new LayoutParams(
				(ReunionChantierActivity.LARGEUR_ECRAN * 20) / 100, LayoutParams.MATCH_PARENT);
		// Widths are integer percentages of LARGEUR_ECRAN: family 20, company 35 (5 * 7), each
		// checkbox 5, signature and register 10 each, 95 in all before margins; with a width of
		// 1366 the family cell gets 27320 / 100 = 273 pixels, the fraction being truncated.
		lFamilleLayoutParams.setMargins(10, 10, 10, 10);
		// Creation du layout
		mLayoutFamille = new LinearLayout(getContext());
		mTextViewFamille = new TextView(getContext());
		mTextViewFamille.setTextColor(TEXT_COLOR);
		// Remplissage du text view
		mTextViewFamille.setTextSize(TEXT_SIZE);
		mTextViewFamille.setText(pLigneReunionChantierBO.mFamille);
		// Ajout a la ligne
		mTextViewFamille.setLayoutParams(MATCH);
		mTextViewFamille.setGravity(Gravity.CENTER_VERTICAL);
		mLayoutFamille.addView(mTextViewFamille);
		mLayoutFamille.setLayoutParams(lFamilleLayoutParams);
		lLayoutLigne1.addView(mLayoutFamille);
				
		// Layout de l'entreprise sur la premiere ligne
		LayoutParams lEntrepriseLayoutParams = new LayoutParams(
				(ReunionChantierActivity.LARGEUR_ECRAN * 5 * 7) / 100, LayoutParams.WRAP_CONTENT);
		lEntrepriseLayoutParams.setMargins(10, 10, 10, 0);
		// Creation du layout
		mLayoutEntreprise = new LinearLayout(getContext());
		mButtonEntreprise = new Button(getContext());
		// Tapping the company button opens the device contact picker through onClick.
		mButtonEntreprise.setOnClickListener(this);
		mButtonEntreprise.setTextColor(TEXT_COLOR);
		mButtonEntreprise.setTextSize(TEXT_SIZE);
		mButtonEntreprise.setText(pLigneReunionChantierBO.mDescriptionEntreprise);
		mButtonEntreprise.setLayoutParams(WRAP);
		mLayoutEntreprise.addView(mButtonEntreprise);
		mLayoutEntreprise.setLayoutParams(lEntrepriseLayoutParams);
		lLayoutLigne1.addView(mLayoutEntreprise);
		
		// Layout de la presence sur la premiere ligne
		LayoutParams lPresParams = new LayoutParams((ReunionChantierActivity.LARGEUR_ECRAN * 5) / 100, LayoutParams.MATCH_PARENT);
		lPresParams.setMargins(10, 10, 10, 0);
		// Creation du layout
		mLayoutPres = new LinearLayout(getContext());
		mCheckBoxPres = new CheckBox(getContext());
		mCheckBoxPres.setOnClickListener(this);
		// Ajout a la ligne
		mCheckBoxPres.setLayoutParams(MATCH);
		mCheckBoxPres.setChecked(pLigneReunionChantierBO.mPresent);
		mLayoutPres.addView(mCheckBoxPres);
		mLayoutPres.setLayoutParams(lPresParams);
		lLayoutLigne1.addView(mLayoutPres);
		
		// Layout du retard sur la premiere ligne
		LayoutParams lRetardLayoutParams = new LayoutParams(
				(ReunionChantierActivity.LARGEUR_ECRAN * 5) / 100, LayoutParams.MATCH_PARENT);
		lRetardLayoutParams.setMargins(10, 10, 10, 0);
		// Creation du layout
		mLayoutRetard = new LinearLayout(getContext());
		mCheckBoxRetard = new CheckBox(getContext());
		mCheckBoxRetard.setOnClickListener(this);
		// Ajout a la ligne
		mCheckBoxRetard.setLayoutParams(MATCH);
		mCheckBoxRetard.setOnClickListener(this);
		mLayoutRetard.addView(mCheckBoxRetard);
		mCheckBoxRetard.setChecked(pLigneReunionChantierBO.mRetard);
		// Lateness can only be edited while presence is checked; onClick keeps this in step when
		// presence is toggled.
		mCheckBoxRetard.setEnabled(mCheckBoxPres.isChecked());
		mLayoutRetard.setLayoutParams(lRetardLayoutParams);
		lLayoutLigne1.addView(mLayoutRetard);
		
		// Layout de la convocation sur la premiere ligne
		LayoutParams lConvParams = new LayoutParams((ReunionChantierActivity.LARGEUR_ECRAN * 5) / 100, LayoutParams.MATCH_PARENT);
		lConvParams.setMargins(10, 10, 10, 0);
		// Creation du layout
		mLayoutConv = new LinearLayout(getContext());
		mCheckBoxConv = new CheckBox(getContext());
		mCheckBoxConv.setOnClickListener(this);
		// Ajout a la ligne
		mCheckBoxConv.setLayoutParams(MATCH);
		// Coche si convie
		mCheckBoxConv.setChecked(pLigneReunionChantierBO.mConvie);
		mLayoutConv.addView(mCheckBoxConv);
		mLayoutConv.setLayoutParams(lConvParams);
		lLayoutLigne1.addView(mLayoutConv);		
		
		// Layout de la diffusion sur la premiere ligne
		LayoutParams lDiffParams = new LayoutParams((ReunionChantierActivity.LARGEUR_ECRAN * 5) / 100, LayoutParams.MATCH_PARENT);
		lDiffParams.setMargins(10, 10, 10, 0);
		// Creation du layout
		mLayoutDiff = new LinearLayout(getContext());
		mCheckBoxDiff = new CheckBox(getContext());
		mCheckBoxDiff.setChecked(true);
		mCheckBoxDiff.setOnClickListener(this);
		// Ajout a la ligne
		mCheckBoxDiff.setLayoutParams(MATCH);
		mCheckBoxDiff.setChecked(pLigneReunionChantierBO.mDiffusion);
		mLayoutDiff.addView(mCheckBoxDiff);
		mLayoutDiff.setLayoutParams(lDiffParams);
		lLayoutLigne1.addView(mLayoutDiff);		
		
		// Layout du bouton signature sur la premiere ligne
		LayoutParams lSignatureLayoutParams = new LayoutParams(((ReunionChantierActivity.LARGEUR_ECRAN * 5) * 2) / 100, LayoutParams.WRAP_CONTENT);
		lSignatureLayoutParams.setMargins(10, 10, 10, 0);
		// Creation du layout
		mLayoutSignature = new LinearLayout(getContext());
		mButtonSignature = new Button(getContext());
		// Remplissage du bouton
		mButtonSignature.setTextColor(TEXT_COLOR);
		mButtonSignature.setTextSize(TEXT_SIZE);
		mButtonSignature.setText(SIGNER);
		// Ajout a la ligne
		mButtonSignature.setLayoutParams(MATCH);
		mButtonSignature.setOnClickListener(this);
		// Signing first requires presence; the file check below can override this.
		mButtonSignature.setEnabled(mCheckBoxPres.isChecked());
		
		// Si une signature existe deja, on propose sa suppression
		String lCheminRepertoireSignature =
				Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
				+ FacVue.getmNomDossier() + "/"
				+ Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER + "/"
				+ Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER + ReunionChantierActivity.mNumero + "/Signatures/";
		// The file name is the row id plus .jpg, in a folder keyed by the current dossier and
		// meeting number: the same path the dialog writes to and onClick deletes from.
		File file = new File(lCheminRepertoireSignature + this.getId() + ".jpg");
		// An existing file turns the button into a delete action and enables it even when the
		// person is not marked present, so a saved signature can be removed.
		if (file.exists())
		{
			mButtonSignature.setText(SUPPRIMER_SIGNATURE);
			mButtonSignature.setEnabled(true);
		}		
		mLayoutSignature.addView(mButtonSignature);
		mLayoutSignature.setLayoutParams(lSignatureLayoutParams);
		lLayoutLigne1.addView(mLayoutSignature);
		
		// Layout du bouton registre sur la premiere ligne
		LayoutParams lRegistreLayoutParams = new LayoutParams(((ReunionChantierActivity.LARGEUR_ECRAN * 5) * 2) / 100, LayoutParams.WRAP_CONTENT);
		lRegistreLayoutParams.setMargins(10, 10, 10, 0);
		// Creation du layout
		mLayoutRegistre = new LinearLayout(getContext());
		mLayoutRegistre.setGravity(Gravity.CENTER_VERTICAL);
		mButtonRegistre = new Button(getContext());
		mButtonRegistre.setTextColor(TEXT_COLOR);
		mButtonRegistre.setTextSize(TEXT_SIZE);
		mButtonRegistre.setText(REGISTRE);
		try
		{
			// INVISIBLE rather than GONE when the dossier's mEstCCMI flag is false, so the cell
			// keeps its width and the row stays aligned; if reading the dossier throws, the trace
			// is printed and the button stays visible.
			if(!FacVue.mFAC.getmDossier(FacVue.getmNomDossier()).mEstCCMI)
			{
				mButtonRegistre.setVisibility(View.INVISIBLE);
			}
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// Ajout a la ligne
		mButtonRegistre.setLayoutParams(MATCH);
		mButtonRegistre.setOnClickListener(this);
		
		mLayoutRegistre.addView(mButtonRegistre);
		// Recomputes the same rule as above: enabled when present or when a saved signature
		// exists.
		mButtonSignature.setEnabled(mCheckBoxPres.isChecked() || file.exists());
		mLayoutRegistre.setLayoutParams(lRegistreLayoutParams);
		lLayoutLigne1.addView(mLayoutRegistre);
		
		// Layout des precisions sur la deuxieme ligne
		LayoutParams lEditTextPrecisionLayoutParams = new LayoutParams(ReunionChantierActivity.LARGEUR_ECRAN, LayoutParams.WRAP_CONTENT);
		lEditTextPrecisionLayoutParams.setMargins(10, 0, 10, 10);
		// Creation du layout
		mLayoutEditTextPrecision = new LinearLayout(getContext());
		mEditTextPrecisions = new EditText(getContext());
		// Au moins deux lignes
		mEditTextPrecisions.setMinLines(2);
		// Remplissage du text view
		mEditTextPrecisions.setTextColor(TEXT_COLOR);
		mEditTextPrecisions.setTextSize(TEXT_SIZE);
		mEditTextPrecisions.setHint("Entrez ici, si nécessaire, les précisions sur ces travaux...");
		// The hint shows only while the precisions text is empty.
		mEditTextPrecisions.setText(pLigneReunionChantierBO.mPrecisions);
		// Ajout a la ligne
		mEditTextPrecisions.setLayoutParams(MATCH);
		mEditTextPrecisions.setGravity(Gravity.CENTER_VERTICAL);
		mLayoutEditTextPrecision.addView(mEditTextPrecisions);
		mLayoutEditTextPrecision.setLayoutParams(lEditTextPrecisionLayoutParams);
		lLayoutLigne2.addView(mLayoutEditTextPrecision);
	}

	/**
	 * Joins the family label, the convocation and presence checkbox label text and the signature
	 * button label with the separator >!<; it reads labels, not checked states, so the last field
	 * is Signer or Supprimer Signature.
	 */
	public String toString()
	{
		// Famille
		String lLigne = mTextViewFamille.getText().toString();
		// Convoque
		lLigne += ">!<" + mCheckBoxConv.getText().toString();
		// Present
		lLigne += ">!<" + mCheckBoxPres.getText().toString();
		// Signature
		lLigne += ">!<" + mButtonSignature.getText().toString();
		return lLigne;		
	}

	/**
	 * Dispatches on the clicked view by identity; the lateness and diffusion boxes match no
	 * branch, so their checked state simply stays on the widget.
	 */
	@Override
	public void onClick(View pView)
	{
		// Clic sur la checkbox de convocation : rien a faire
		if (pView == mCheckBoxConv)
		{
		}
		
		else if (pView == mCheckBoxPres)
		{
			// Presence gates lateness and signing; the register button is enabled in both
			// branches.
			if(mCheckBoxPres.isChecked())
			{
				mCheckBoxRetard.setEnabled(true);
				mButtonSignature.setEnabled(true);
				mButtonRegistre.setEnabled(true);
			}
			else
			{
				mCheckBoxRetard.setEnabled(false);
				mButtonSignature.setEnabled(false);			
				mButtonRegistre.setEnabled(true);
			}
		}
		
		else if (pView == mButtonSignature)
		{
			// The label picks the action: delete the saved JPEG and go back to Signer, or open the
			// drawing dialog.
			if (mButtonSignature.getText().toString().equals(SUPPRIMER_SIGNATURE))
			{
				String lCheminRepertoireSignature =
						Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
						+ FacVue.getmNomDossier() + "/"
						+ Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER + "/"
						+ Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER +  ReunionChantierActivity.mNumero + "/Signatures/";
				// The result of delete is ignored, so the label resets to Signer even if the file
				// could not be removed.
				new File(lCheminRepertoireSignature + this.getId() + ".jpg").delete();
				mButtonSignature.setText(SIGNER);
			}
			else
				signature("Représentant de l'entreprise");
		}
		else if (pView == mButtonRegistre)
		{
			// mLigneCliquee is static, so assigning through this updates the one value shared by
			// all rows.
			this.mLigneCliquee = this;
			Intent lIntent = new Intent(mRCActivity.getApplicationContext(), RegistreJournalActivity.class);
			mRCActivity.startActivityForResult(lIntent, REGISTRE_JOURNAL);
			Toast.makeText(mRCActivity, "Chargement registre journal", Toast.LENGTH_LONG).show();
		}
		else if (pView == mButtonEntreprise)
		{
			this.mLigneCliquee = this;
			// Standard pick from the device contacts list; the choice comes back to the activity's
			// result handler with request code 0.
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			mRCActivity.startActivityForResult(contactPickerIntent, 0);
		}
	}

	//signature
	public void signature(String pTitle)
	{
		// Shows a dialog holding a 900 by 300 drawing surface; nothing is saved until Valider, and
		// Annuler only dismisses, leaving any existing file and the button label as they were.
		AlertDialog.Builder builder = new AlertDialog.Builder(mRCActivity);
		builder.setTitle("Signature du " + pTitle);

		LinearLayout l = new LinearLayout(mRCActivity);
		// The attribute set is passed as null and ignored by the view's constructor.
		MySurfaceView test = new MySurfaceView(mRCActivity, null);
		test.setLayoutParams(new ViewGroup.LayoutParams(SIGNATURE_LARGEUR, SIGNATURE_HAUTEUR));
		l.addView(test);
		builder.setView(l);

		builder.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
					

				String lCheminRepertoireSignature = 
						Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
						+ FacVue.getmNomDossier() + "/"
						+ Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER + "/"
						+ Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER + ReunionChantierActivity.mNumero + "/Signatures/";
				// Creates the Signatures folder and any missing parents on the first save for this
				// meeting.
				if (!(new File(lCheminRepertoireSignature).exists())) {new File(lCheminRepertoireSignature).mkdirs();}
				
				File f = new File(lCheminRepertoireSignature + getId() + ".jpg");
				try {
					// Opened in overwrite mode, so signing again replaces the previous image for
					// this row.
					FileOutputStream fos = new FileOutputStream(f, false);
					// Quality 100 is the highest JPEG setting; mBitmap is the image filled by the
					// surface shown in this dialog.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();					
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// The label switches to the delete action even when writing failed, because both
				// exceptions are only printed.
				mButtonSignature.setText(SUPPRIMER_SIGNATURE);
			}
		});
		builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Signature surface: a stroke lives in mPath while the finger moves and is baked into mBitmap
	 * when it lifts, and each redraw paints the bitmap and then the live path onto the screen. It
	 * writes the outer row's holder and mBitmap fields, so each new instance takes them over for
	 * that row.
	 */
	public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback
	{
		private Paint		paint;
		/**
		 * Canvas that draws into mBitmap; finished strokes land here, not on the screen.
		 */
		private Canvas		surface;
		private Canvas		c;

		public MySurfaceView(Context context, AttributeSet attr)
		{
			super(context);
			init();
		}

		public void init()
		{
			// Stores the holder in the outer row's field, which invalidate needs to reach the
			// screen.
			holder = getHolder();
			holder.addCallback(this);
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
			// Runs after the surface is created and on every later format or size change; each
			// call starts a fresh blank white image and an empty path, discarding what was drawn.
			mBitmap = Bitmap.createBitmap(SIGNATURE_LARGEUR, SIGNATURE_HAUTEUR, Bitmap.Config.ARGB_8888);
			surface = new Canvas(mBitmap);
			mPath = new Path();
			// paint is still null on the first call; drawing the new empty bitmap onto itself
			// changes nothing, and drawColor then fills it white.
			surface.drawBitmap(mBitmap, 0, 0, paint);
			surface.drawColor(Color.WHITE);
			this.invalidate();
		}


		public void surfaceCreated(SurfaceHolder holder){
		}

		public void surfaceDestroyed(SurfaceHolder holder){
		}

		/**
		 * Overrides View.invalidate to draw at once through the holder instead of scheduling
		 * onDraw: lock the canvas, paint the saved bitmap then the live path, post. lockCanvas
		 * returns null while no surface exists, and then nothing is drawn.
		 */
		public void invalidate()
		{
			if (holder != null) {
				c = holder.lockCanvas();
				if (c != null)
				{
					// paint is rebuilt on every redraw and draw_up reuses it, so a stroke can only
					// be committed after at least one redraw has succeeded.
					paint = new Paint(Paint.DITHER_FLAG);
					paint.setColor(Color.BLACK);
					paint.setAntiAlias(true);
					paint.setDither(true);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeJoin(Paint.Join.ROUND);
					paint.setStrokeCap(Paint.Cap.ROUND);
					paint.setStrokeWidth(3);

					c.drawBitmap(mBitmap, 0, 0, paint);
					c.drawPath(mPath, paint);
					holder.unlockCanvasAndPost(c);

				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			// DOWN starts a new path, MOVE extends it, UP commits it to the bitmap, each followed
			// by an immediate redraw; returning true claims the gesture so the MOVE and UP events
			// keep arriving.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				draw_start(x,y);
				this.invalidate();
				break;
			case MotionEvent.ACTION_UP:
				draw_up();
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				draw_move(x,y);
				invalidate();
				break;
			default:
				break;
			}
			// tell the os that we handled the event
			return true;
		}

		private Path mPath;
		private float mX, mY;
		/**
		 * Movement under 4 pixels on both axes is ignored, which keeps jitter out of the curve.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		private void draw_start(float x, float y) {
			// Resetting drops any uncommitted stroke; committed ones are already in the bitmap.
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}
		
		private void draw_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// Each accepted point adds a quadratic curve with the previous point as control,
				// ending at the midpoint: from (10,10) a move to (16,12) gives dx 6, so the curve
				// ends at (13,11) and (16,12) becomes the anchor, while a move to (12,13) gives dx
				// 2 and dy 3 and is skipped.
				mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
				mX = x;
				mY = y;
			}
		}
		private void draw_up() {
			// Ends the stroke at the last accepted point, not at the lift position, then draws it
			// into mBitmap and clears the path so later redraws show it from the bitmap alone.
			mPath.lineTo(mX, mY);
			surface.drawPath(mPath, paint);
			mPath.reset();
		}
	}
}

/*
 * Builds one editable row of the checkpoint settings table and turns it back into a delimited
 * record. The second constructor fills a family field, a control field and three check boxes from
 * a seven-field array indexed by the constants below. toString writes the same fields back in that
 * order, so a loaded record can be saved unchanged. Rows are consecutive children of the table,
 * and a row whose family block is invisible continues the family of the row above; the plus and
 * minus buttons add or remove rows around that rule. Each click handled here marks the owning
 * settings activity as changed, so that activity must be the row's context.
 */
package com.zenvarix.sevenperso.parametre.point_de_controle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.Fonctions;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.io.IOException;

public class LignePointDeControle extends TableRow implements View.OnClickListener
{
	/**
	 * Length of a version-1 record array, matching the seven indices VERSION (0) to ANACHRONISME
	 * (6).
	 */
	public static final int TAILLE_TAB_NUMERO_VERSION_1 = 7;
	
	/**
	 * Positions of each field in the record array and in the string built by toString; the
	 * constructor reads indices 1 to 6, and toString writes them in the same order after the
	 * version tag.
	 */
	public static final int VERSION = 0;
    public static final int FAMILLE = 1;
    public static final int CONTROLE = 2;
    public static final int SIGNATURE = 3;
    public static final int PHOTO = 4;
    public static final int DOCUMENT_SIGNATURE = 5;
    public static final int ANACHRONISME = 6;
    /**
     * Version tag written as field 0 of every record; the constructor does not read field 0.
     */
    public static final String NUMERO_VERSION_1 = "NVER1";
	
	private static final int TEXT_COLOR = Color.BLACK;
	/**
	 * Text size for the family field; the control field passes the same value 17 directly.
	 */
	private static final int TEXT_SIZE = 17;
	private Context mContext ;
    
    /**
     * The visibility of this block carries meaning: VISIBLE marks the first row of a family,
     * INVISIBLE a row that continues the family above. The focus listener and the minus handlers
     * rely on this; the family text is also read by the activity when saving.
     */
    LinearLayout mLayoutFamille;
    EditText mEditTextFamille;
    private Button mBoutonPlusFamille;
    private Button mBoutonMoinsFamille;

    private LinearLayout mLayoutControle;
    private Button mBoutonPlusControle;
    private Button mBoutonMoinsControle;
    private EditText mEditTextControle;
    
    private LinearLayout mLayoutCBSignature;
    /**
     * Public so the activity can untick it when a file choice comes back without success.
     */
    public  CheckBox     mCbSignature;
    
    private LinearLayout mLayoutCBPhoto;
    private CheckBox     mCbPhoto;
    
    private LinearLayout mLayoutCBAnachronisme;
    private CheckBox     mCbAnachronisme;
    
    /**
     * Path of the document tied to the signature box, empty for a new row; replaced through
     * ajouteDocumentPourSignature after a file is picked and written as field 5, with null written
     * as empty.
     */
    public String mDocumentPourSignature;
    
    /**
     * Row whose signature box was last ticked; static because the picker callback and the
     * activity's onActivityResult reach the row through it. The activity's onDestroy clears it
     * when the row belongs to that activity.
     */
    public static LignePointDeControle mLigneCliquee;
    
    // ***********************************************************************************************************
    // CONSTRUCTEURS
    // ***********************************************************************************************************
    public LignePointDeControle(Context pContext) 
	{
        // Default record for a new row: version tag, empty family and control, both boxes
        // unticked, no document, anachronism unticked. The hints are set afterwards because the
        // delegated constructor only builds the views.
        this(pContext, new String[]{NUMERO_VERSION_1,"","","false","false","","false"});  
        mEditTextControle.setHint("Entrez ici la description du contrôle");
        mEditTextFamille .setHint("Entrez ici le nom de la famille");
    }
    /**
     * pTabPointCourant must hold at least seven entries, indexed as the constants above, or the
     * indexing throws. LARGEUR_ECRAN must already be set, since every column width is a fraction
     * of it.
     */
    public LignePointDeControle(final Context pContext, String[] pTabPointCourant) 
	{
        super(pContext); 
        mContext = pContext;
        
        mDocumentPourSignature = pTabPointCourant[5];
        
        LinearLayout.LayoutParams FILL = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
        LinearLayout.LayoutParams WRAP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        this.setGravity(Gravity.BOTTOM);
        this.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        
        // Les Views Famille :
        TableRow.LayoutParams lFamilleLayoutParams = new LayoutParams((int) (ParametrePointDeControleActivity.LARGEUR_ECRAN * 0.3), LayoutParams.MATCH_PARENT);
        // The family block is 30% of LARGEUR_ECRAN wide: with 1280 pixels it is 384, the control
        // block 640 and each box 64, and the header row uses matching fractions.
        lFamilleLayoutParams.setMargins(10, 10, 10, 10);        
        this.mLayoutFamille     = new LinearLayout(this.getContext());
        this.mEditTextFamille   = new EditText(this.getContext());
        this.mEditTextFamille.setTextColor(Color.BLACK);
        this.mEditTextFamille.setTextSize(TEXT_SIZE);
        this.mEditTextFamille.setText(pTabPointCourant[1]);
        this.mEditTextFamille.setLayoutParams(FILL);       
        // On losing focus, the family name is copied down to each following row whose family block
        // is invisible, stopping at the next visible one, so a renamed family carries its
        // continuation rows along.
        this.mEditTextFamille.setOnFocusChangeListener(new OnFocusChangeListener() 
        {
			
			// ***********************************************************************************************************
			// RECOPIE DE LA FAMILLE SUIVIE DES AUTRES POINTS SI SUR LA MEME FAMILLE
			// ***********************************************************************************************************
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (!hasFocus)
				{
					// Assumes the row sits directly in a TableLayout whose children are all
					// LignePointDeControle; the cast in the loop fails otherwise.
					TableLayout lParent = (TableLayout)getParent();
					int lIndexDuPoint = lParent.indexOfChild(LignePointDeControle.this);
					Log.v("LignePointDeControle", "Recopie des familles - indexOfChild()="+lParent.indexOfChild(LignePointDeControle.this));
					LignePointDeControle lLignePointDeControle;
					// getChildAt returns null past the last child, which ends the loop at the end
					// of the table. Example: rows 2 and 3 invisible, row 4 visible, focus left on
					// row 1 → rows 2 and 3 get the text and the loop breaks at row 4.
					for (int i=lIndexDuPoint+1; (lLignePointDeControle = (LignePointDeControle)lParent.getChildAt(i)) != null; i++)
					{
						if(lLignePointDeControle.mLayoutFamille.getVisibility() == View.INVISIBLE)
						{
							
							lLignePointDeControle.mEditTextFamille.setText(LignePointDeControle.this.mEditTextFamille.getText().toString());
							Log.v("LignePointDeControle", "Recopie des familles  : point : "+lLignePointDeControle.mEditTextControle.getText().toString());
						}
						else
						{
							break;
						}
					}
				}
			}
		});
        
        // The four buttons and the three boxes all send their clicks to this row's onClick.
        mBoutonPlusFamille = new Button(this.getContext());
        mBoutonPlusFamille.setOnClickListener(this);
        mBoutonPlusFamille.setText("  +  ");
        mBoutonPlusFamille.setLayoutParams(WRAP);
        
        mBoutonMoinsFamille = new Button(this.getContext());
        mBoutonMoinsFamille.setOnClickListener(this);
        mBoutonMoinsFamille.setText("  -  ");
        mBoutonMoinsFamille.setLayoutParams(WRAP);
        
        this.mLayoutFamille.addView(this.mBoutonPlusFamille);
        this.mLayoutFamille.addView(this.mBoutonMoinsFamille);
        this.mLayoutFamille.addView(this.mEditTextFamille);

        this.mLayoutFamille.setLayoutParams(lFamilleLayoutParams);
        // Added first, so the family block is column 0, followed by control and then the three
        // boxes, in header order.
        this.addView(this.mLayoutFamille);
        
        // Les views pour le controle :
        TableRow.LayoutParams lControleLayoutParams = new LayoutParams((int) (ParametrePointDeControleActivity.LARGEUR_ECRAN * 0.5), LayoutParams.WRAP_CONTENT);
        // The control block is half the screen width.
        lControleLayoutParams.setMargins(10, 10, 10, 10);
        
        this.mLayoutControle    = new LinearLayout(this.getContext());
        this.mBoutonPlusControle= new Button(this.getContext());
        mBoutonPlusControle.setOnClickListener(this);
        this.mBoutonPlusControle.setText("  +  ");
        this.mBoutonPlusControle.setLayoutParams(WRAP);
       
        this.mBoutonMoinsControle = new Button(this.getContext());
        this.mBoutonMoinsControle.setOnClickListener(this);
        this.mBoutonMoinsControle.setText("  -  ");
        this.mBoutonMoinsControle.setLayoutParams(WRAP);
        
        this.mEditTextControle = new EditText(this.getContext());
        this.mEditTextControle.setTextColor(Color.BLACK);
        this.mEditTextControle.setTextSize(17);
        this.mEditTextControle.setText(pTabPointCourant[2]);
        this.mEditTextControle.setLayoutParams(FILL);
        
        this.mLayoutControle.addView(mBoutonPlusControle);
        this.mLayoutControle.addView(mBoutonMoinsControle);
        this.mLayoutControle.addView(mEditTextControle);
        
        this.mLayoutControle.setLayoutParams(lControleLayoutParams);
        this.addView(mLayoutControle);
        
        // Les views pour le Sign :
        TableRow.LayoutParams lCBSignatureLayoutParams = new LayoutParams((int) (ParametrePointDeControleActivity.LARGEUR_ECRAN * 0.05), LayoutParams.WRAP_CONTENT);
        // Each of the three box blocks gets 5% of the screen width.
        lCBSignatureLayoutParams.setMargins(10, 10, 10, 10);
        this.mLayoutCBSignature = new LinearLayout(this.getContext());
        this.mCbSignature = new CheckBox(this.getContext());
		// Boolean.parseBoolean gives false for anything but "true" (ignoring case), so an empty
		// field leaves the box unticked.
		this.mCbSignature.setChecked(Boolean.parseBoolean(pTabPointCourant[3]));
		this.mCbSignature.setOnClickListener(this);
		this.mLayoutCBSignature.addView(mCbSignature);
		this.mLayoutCBSignature.setLayoutParams(lCBSignatureLayoutParams);
		
		// Les views pour le BT photo :
        TableRow.LayoutParams lCBPhotoLayoutParams = new LayoutParams((int) (ParametrePointDeControleActivity.LARGEUR_ECRAN * 0.05), LayoutParams.WRAP_CONTENT);
        lCBPhotoLayoutParams.setMargins(10, 10, 10, 10);        
        this.mLayoutCBPhoto = new LinearLayout(this.getContext());
        this.mCbPhoto = new CheckBox(this.getContext());
		this.mCbPhoto.setChecked(Boolean.parseBoolean(pTabPointCourant[4]));
		this.mCbPhoto.setOnClickListener(this);     
		this.mLayoutCBPhoto.addView(mCbPhoto);          
		this.mLayoutCBPhoto.setLayoutParams(lCBPhotoLayoutParams);
     
        // Les views pour le BT Anachronisme :
        TableRow.LayoutParams lAnachronismePhotoLayoutParams = new LayoutParams((int) (ParametrePointDeControleActivity.LARGEUR_ECRAN * 0.05), LayoutParams.WRAP_CONTENT);
        lAnachronismePhotoLayoutParams.setMargins(10, 10, 10, 10);        
        this.mLayoutCBAnachronisme = new LinearLayout(this.getContext());
        this.mCbAnachronisme = new CheckBox(this.getContext());
		this.mCbAnachronisme.setChecked(Boolean.parseBoolean(pTabPointCourant[ANACHRONISME]));
		this.mCbAnachronisme.setOnClickListener(this);     
		this.mLayoutCBAnachronisme.addView(mCbAnachronisme);          
		this.mLayoutCBAnachronisme.setLayoutParams(lAnachronismePhotoLayoutParams);
		
		
		this.addView(this.mLayoutCBSignature);
		this.addView(this.mLayoutCBPhoto);
		this.addView(this.mLayoutCBAnachronisme);
	}

    // ***********************************************************************************************************
	// "TOSTRING" POUR LE PARAMETRE DE L'APPLICATION
	// ***********************************************************************************************************
    @Override
    public String toString() 
    {
        // Fields are joined by ">!<" in index order. For example, family A, control B, only photo
        // ticked and no document gives NVER1>!<A>!<B>!<false>!<true>!<>!<false.
        return  NUMERO_VERSION_1+">!<" +
                        mEditTextFamille.getText() + ">!<" + // 1
                        mEditTextControle.getText()+ ">!<" + // 2 
                        String.valueOf(mCbSignature.isChecked())+ ">!<" + // 3
                        String.valueOf(mCbPhoto.isChecked())+ ">!<" + // 4
                        ((mDocumentPourSignature == null)?"":mDocumentPourSignature)+">!<"+ // 5
                        String.valueOf(mCbAnachronisme.isChecked()); // 6
    }    
    
    // ***********************************************************************************************************
  	// ONCLICK LISTENER
    // ***********************************************************************************************************
    @Override
	public void onClick(View pView) 
	{
		// Dispatches on the identity of the clicked view. Photo and anachronism clicks match no
		// branch and go straight to the change tracking at the end.
		if(pView == this.mBoutonPlusFamille)
		{
			// ajouteFamille belongs to the table class. If the row it returns takes focus, the
			// soft keyboard is set to always visible.
			TableLayoutDesLignesPC lParent = (TableLayoutDesLignesPC)this.getParent();
			LignePointDeControle lLignePointDeControle = lParent.ajouteFamille(this);
			if(lLignePointDeControle.requestFocus())
			{
				((Activity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
			
		}
		else if(pView == this.mBoutonMoinsFamille)
		{
			TableLayout lParent = (TableLayout)this.getParent();
			// The index is read before removal, so after removeView the same index points at the
			// row that followed. That row then becomes the first of its family by showing its
			// family block; if this was the last row, getChildAt returns null and nothing else
			// changes.
			int lIndexDuPoint = lParent.indexOfChild(this);
			Log.v("LignePointDeControle", "indexOfChild()="+lParent.indexOfChild(this));
			lParent.removeView(this);
			LignePointDeControle lLignePointDeControle = (LignePointDeControle)lParent.getChildAt(lIndexDuPoint);
			if(lLignePointDeControle != null)
	        {
	        	lLignePointDeControle.mLayoutFamille.setVisibility(View.VISIBLE);
	        }
		}
		
		else if(pView == this.mBoutonPlusControle)
		{
			TableLayoutDesLignesPC lParent = (TableLayoutDesLignesPC)this.getParent();
			// The new row comes from the default constructor, gets this row's family text and is
			// inserted directly below this one.
			LignePointDeControle lLignePointDeControle = new LignePointDeControle(this.mContext);
			lLignePointDeControle.mEditTextFamille.setText(this.mEditTextFamille.getText().toString());
			lParent.addView(lLignePointDeControle, ((ViewGroup)getParent()).indexOfChild(this)+1);
			if(lLignePointDeControle.requestFocus())
			{
				((Activity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}
		else if(pView == this.mBoutonMoinsControle)
		{
			// A row showing its family block heads a family, so removing its control is handled
			// like removing the family row, which hands the family block to the next row. A
			// continuation row is simply removed.
			if(this.mLayoutFamille.getVisibility() == View.VISIBLE)
			{
				this.onClick(this.mBoutonMoinsFamille);
			}
			else
			{
				TableLayout lParent = (TableLayout)this.getParent();
				lParent.removeView(this);
			}
		}
		else if(pView == this.mCbSignature)
		{
			if(this.mCbSignature.isChecked())
			{
				// Stored before the dialog opens because the selection callback and the activity
				// reach the row through this static.
				mLigneCliquee = this;
				// FILE PICKER
				DialogProperties properties=new DialogProperties();
				
				// The picker may browse from the file system root and opens in the document-model
				// directory.
				properties.root=new File("/");
				properties.offset=new File(Constantes.REPERTOIRE_MODELES_DE_DOCUMENT);
				
				FilePickerDialog dialog = new FilePickerDialog((Activity)LignePointDeControle.this.mContext, properties);
				dialog.setTitle("Recherchez le fichier que vous voulez associer au point de contrôle : \""+
				mEditTextControle.getText().toString() + "\"" + " de la famille "+"\""+ this.mEditTextFamille.getText().toString()+"\"");
		        dialog.setDialogSelectionListener(new DialogSelectionListener() 
		        {
		             @Override
		             public void onSelectedFilePaths(String[] files) 
		             {
		            	 // Only a single selected path is used; with none or several nothing is
		            	 // stored and the box stays ticked.
		            	 if(files.length == 1)
		            	 {
		            		 File lDocTablette = new File(files[0]);
		            		 // The chosen file is copied into the model directory under its own
		            		 // name unless a file of that name is already there. In that case the
		            		 // existing file is kept and its path stored, so a file picked from
		            		 // inside that directory maps to itself.
		            		 File lModeleDeDocACompleter = new File(Constantes.REPERTOIRE_MODELES_DE_DOCUMENT+lDocTablette.getName());
		            		 if(!lModeleDeDocACompleter.exists())
		            		 {
		            			 try
		            			 {
									Fonctions.copy(lDocTablette, lModeleDeDocACompleter);
		            			 }
		            			 catch (IOException e)
		            			 {
									// A failed copy is logged, its partial file removed and no path
									// is stored; the box is unticked as for a cancelled choice.
									e.printStackTrace();
									lModeleDeDocACompleter.delete();
									mLigneCliquee.mCbSignature.setChecked(false);
									return;
								}
		            			 
		            		 }
		            		 // The stored path is always the one in the model directory, not the
		            		 // picked location.
		            		 mLigneCliquee.ajouteDocumentPourSignature(lModeleDeDocACompleter.getPath());
		            	 }
		            	 
		             }
		        });
		        //show dialog
		        dialog.show();
			}
		}
		((ParametrePointDeControleActivity)mContext).surveilleModifications();
		((ParametrePointDeControleActivity)mContext).mSaved = false;
	}
    
    
    /**
     * True only when both the control and the family text are non-empty. The activity skips other
     * rows when checking family names and when saving, so blank rows are dropped.
     */
    public boolean aUnSens() 
    {
    	return !mEditTextControle.getText().toString().isEmpty() && !mEditTextFamille.getText().toString().isEmpty();
	}
	/**
	 * Called from the picker callback on mLigneCliquee; replaces any earlier path.
	 */
	public void ajouteDocumentPourSignature(String pPath) 
    {
    	mDocumentPourSignature = pPath;	
    }
}

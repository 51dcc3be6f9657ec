/*
 * Lets the user mark up an image file with freehand strokes and text, then save the result as a
 * JPEG. onCreate picks the file from the "from" extra. It stacks a SurfaceView (index 0) under a
 * button menu (index 1) in one FrameLayout. The surface decodes the file into buffer, scaled to
 * the view. Touches build a stroke in mPath or pick a text anchor, and finished marks are drawn
 * into buffer through the surface canvas. Every redraw copies buffer to the screen and overlays
 * the pending mark. Both inner classes share the outer fields and the static Partage.TOOL mode (0
 * text, 1 pen, 2 clear); saving runs on a worker thread and reports back on the UI thread.
 */
package com.zenvarix.sevenperso.preReception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.Partage;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.color.ColorSelectorDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ModifierPhotoActivity extends Activity {

	/**
	 * Path of the image being edited, chosen in onCreate and copied to Partage.IMAGE_PLAN;
	 * surfaceChanged decodes it whenever buffer is null.
	 */
	public String image;
	private SurfaceHolder holder;
	private Paint paint;
	private Canvas c;
	/**
	 * Working bitmap scaled to the surface size; holds every committed mark and is what gets
	 * compressed to disk. Setting it to null makes the next surfaceChanged reload the file.
	 */
	private Bitmap buffer;
	/**
	 * Canvas backed by buffer: strokes and text drawn here become permanent, unlike what
	 * invalidate draws on the holder canvas.
	 */
	private Canvas surface;
	/**
	 * Stroke in progress, only previewed on screen until draw_up commits it into buffer.
	 */
	private Path mPath;
	/**
	 * Last accepted touch point while drawing, or the anchor of the next text.
	 */
	private float mX, mY;
	/**
	 * A move shorter than 4 pixels on both axes is ignored, so jitter does not add curve segments.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private FrameLayout frame;
	private String texte;
	private Context ctx;
	private ImageButton btn_dessin;
	private ImageView btn_slider;
	private ImageButton btn_texte;
	private ImageButton btn_couleur;
	private ImageButton btn_sauver;
	private ImageButton btn_supprimer;
	private RelativeLayout layout_btn;
	/**
	 * False once any redraw happens, set by the save thread after writing; onBackPressed and the
	 * save toast read it.
	 */
	private boolean save_ok = true;
	/**
	 * True when the pen is already the active tool, so the next pen tap opens the size dialog
	 * instead of only selecting it.
	 */
	private boolean clic_dessin = false;

	/**
	 * True while the menu is slid up and its button row hidden.
	 */
	private boolean up = false;
	/**
	 * False only when opened from the photo viewer: buttons hidden, touches ignored, and back
	 * never prompts.
	 */
	private boolean mIsEnregistrable = true;

	/**
	 * Text size and pen width, both driven by seek bars; invalidate rebuilds paint from them on
	 * every redraw.
	 */
	int taille_text = 20;
	int taille_stylo = 10;
	int current_size;

	private int my_color = Color.RED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "from" extra is required, since each branch calls contains on it. An extra
		// containing none of the three markers leaves image null.
		if (getIntent().getStringExtra("from").contains("from_fac_menu"))
			image = getIntent().getStringExtra("plan");
		else {
			if (getIntent().getStringExtra("from").contains("from_cr_visite"))
				image = getIntent().getStringExtra("nom_fichier");
			else {
				if (getIntent().getStringExtra("from").contains("from_visualiser_photos")) {
					image = getIntent().getStringExtra("nom_fichier");
					mIsEnregistrable = false;
				}
			}
		}

		setContentView(R.layout.pre_reception_activity);

		Partage.IMAGE_PLAN = image;

		frame = (FrameLayout) findViewById(R.id.frame);
		// The order matters: the surface sits under the menu, and the clear button relies on the
		// surface being at index 0 when it swaps it out.
		frame.addView(new MySurfaceTest(getApplicationContext(), null), 0);
		frame.addView(new MenuPlan(getApplicationContext(), null), 1);
		// init has already set TOOL to 1, so in edit mode the pen counts as selected and the first
		// pen tap opens the size dialog.
		clic_dessin = mIsEnregistrable;

	}

	/**
	 * Called by the writing thread once it is done: the toast and RESULT_OK follow, on the UI
	 * thread, only when the image was written.
	 */
	private void signaleEnregistrement() {
		runOnUiThread(new Runnable() {
			public void run() {
				// save_ok was written by the worker thread just before this runnable was posted,
				// so a failed write shows no toast and leaves the result unset.
				if (save_ok) {
					ModifierPhotoActivity.this.setResult(RESULT_OK);
					Toast.makeText(ModifierPhotoActivity.this, "Image enregistrée", 1).show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Prompts only for an editable image with unsaved marks. Choosing to save keeps the
		// activity open; after a successful write save_ok is true, so the next back press finishes
		// directly.
		if (!save_ok && mIsEnregistrable) {
			android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ModifierPhotoActivity.this);

			alert.setTitle("Attention");
			alert.setMessage("L'image n'est pas enregistré ! Les données seront perdues ! Voulez-vous enregister maintenant ?");
			alert.setPositiveButton("Enregistrer", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					Partage.GALLERIE = true;
					// The file is written on a background thread at JPEG quality 100. The toast
					// and RESULT_OK follow only once it is written.
					new Thread() {
						public void run() {
							File f = null;

							// From the menu, each save creates a new file named after the client
							// folder and the current time in its Pre_Reception subfolder. From a
							// visit report, the original file is overwritten in place.
							if (getIntent().getStringExtra("from").contains("from_fac_menu")) {
								f = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT
										+ getIntent().getStringExtra("nom_dossier") + "/Pre_Reception/" + getIntent().getStringExtra("nom_dossier") + "_" + Fonctions.getHeureComplete() + "_plan.jpg");
							} else {
								if (getIntent().getStringExtra("from").contains("from_cr_visite")) {

									f = new File(getIntent().getStringExtra("nom_fichier"));

								}
							}

							try {
								// Append is false, so an existing file is truncated and replaced.
								FileOutputStream fos = new FileOutputStream(f, false);
								buffer.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								fos.flush();
								fos.close();
								save_ok = true;
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								save_ok = false;
							} catch (IOException e) {
								e.printStackTrace();
								save_ok = false;
							}
							signaleEnregistrement();
						};
					}.start();
					Partage.ON_RESUME = true;

				}
			});
			// Leaves without writing; unsaved marks in buffer are discarded.
			alert.setNegativeButton("Ne pas enregister", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
					finish();
				}
			});
			alert.show();

		} else {
			finish();
		}

	}

	///// Inner class ////////

	/*** Layout image + lignes et texte ***/
	public class MySurfaceTest extends SurfaceView implements SurfaceHolder.Callback {

		/**
		 * The AttributeSet is not passed to the superclass; the outer ctx is repointed to this
		 * context.
		 */
		public MySurfaceTest(Context context, AttributeSet attr) {
			super(context);

			ctx = context;
			init();
		}

		/**
		 * Runs on each new surface, so rebuilding the view after a clear also switches back to the
		 * pen tool.
		 */
		public void init() {

			Partage.TOOL = 1;
			holder = getHolder();
			holder.addCallback(this);

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			Bitmap b;
			try {
				// A surface made again (the app left and resumed) keeps the marks in buffer. Else
				// it loads at full resolution first. On OutOfMemoryError it retries at 1/4 per side,
				// e.g. 4000x3000 becomes 1000x750.
				b = buffer != null ? buffer : BitmapFactory.decodeFile(image).copy(Bitmap.Config.ARGB_8888, true);
			} catch (OutOfMemoryError e) {
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inSampleSize = 4;
				b = BitmapFactory.decodeFile(image, bounds).copy(Bitmap.Config.ARGB_8888, true);
			}

			// Each axis is scaled on its own to fill the view, so the aspect ratio is not kept:
			// 1000x750 into 1080x1920 gives factors 1.08 and 2.56.
			int w = b.getWidth();
			int h = b.getHeight();
			int newWidth = getWidth();
			int newHeight = getHeight();

			Matrix matrix = new Matrix();
			float scaleWidth = ((float) newWidth) / w;
			float scaleHeight = ((float) newHeight) / h;
			matrix.postScale(scaleWidth, scaleHeight);

			// On a surface made again, the previous buffer is rescaled to the new size and then
			// replaced.
			buffer = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);

			// The permanent canvas and the stroke path are recreated to match the new buffer.
			surface = new Canvas(buffer);
			mPath = new Path();
			surface.drawBitmap(buffer, 0, 0, paint);
			invalidate();

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}

		/**
		 * Overrides View.invalidate to draw synchronously: lock the holder canvas, copy buffer,
		 * overlay the preview for the current tool, post. lockCanvas returns null while the
		 * surface is not ready, and then nothing is drawn. Each of the three modes clears save_ok,
		 * so any redraw, including the first one from surfaceChanged, marks the image unsaved.
		 */
		@Override
		public void invalidate() {
			if (holder != null) {

				c = holder.lockCanvas();
				if (c != null) {
					switch (Partage.TOOL) {
					case 0:
						/* TEXTE */
						save_ok = false;
						// paint is rebuilt from my_color and taille_text here, so the text size or
						// color set by a dialog only lasts until the next redraw.
						paint = new Paint();
						paint.setColor(my_color);
						paint.setTextSize(taille_text);
						c.drawBitmap(buffer, 0, 0, paint);
						// Text shown here is only a preview at mX, mY; the committed copy is drawn
						// into buffer by the dialog's Valider button.
						if (texte != null)
							c.drawText(texte, mX, mY, paint);
						else
							c.drawText("", mX, mY, paint);

						break;
					case 1:
						/* DESSIN */
						save_ok = false;
						// Pen mode rebuilds paint with round joins and caps and the width
						// taille_stylo. draw_up later commits strokes with this same paint.
						paint = new Paint(Paint.DITHER_FLAG);
						paint.setColor(my_color);
						paint.setAntiAlias(true);
						paint.setDither(true);
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeJoin(Paint.Join.ROUND);
						paint.setStrokeCap(Paint.Cap.ROUND);
						paint.setStrokeWidth(taille_stylo);
						c.drawBitmap(buffer, 0, 0, paint);
						// The pending stroke is drawn over the copy of buffer and not into it, so
						// each frame shows the committed image plus the stroke so far.
						c.drawPath(mPath, paint);
						break;

					case 2:
						/* EFFACER TOUT */
						save_ok = false;
						// Reuses the paint left by the previous mode rather than building a new
						// one.
						paint.setColor(Color.TRANSPARENT);
						c.drawPaint(paint);
						c.drawBitmap(buffer, 0, 0, paint);
						break;
					}

					holder.unlockCanvasAndPost(c);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			// In read-only mode touches are still consumed, because true is returned, but nothing
			// is drawn.
			if (mIsEnregistrable) {

				float x = event.getX();
				float y = event.getY();

				switch (Partage.TOOL) {
				case 0:
					/* TEXTE */
					switch (event.getAction()) {
					// Text mode reacts only to the first touch: it sets the anchor and opens the
					// text dialog.
					case MotionEvent.ACTION_DOWN:
						text_down(x, y);
						invalidate();
						break;
					default:
						break;
					}
					break;
				case 1:
					/* DESSIN */
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						draw_start(x, y);
						invalidate();
						break;
					case MotionEvent.ACTION_MOVE:
						draw_move(x, y);
						invalidate();
						break;
					case MotionEvent.ACTION_UP:
						draw_up();
						invalidate();
						break;
					}
					break;
				// Clear mode only redraws on each touch phase.
				case 2:
					/* EFFACER TOUT */
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						invalidate();
						break;
					case MotionEvent.ACTION_MOVE:
						invalidate();
						break;
					case MotionEvent.ACTION_UP:
						invalidate();
						break;
					}
					break;
				}
			}

			return true;

		}

		/**
		 * Starts a fresh stroke, dropping any leftover path, and records the start point.
		 */
		private void draw_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		/**
		 * Smooths the stroke with quadratic curves: the previous point is the control point and
		 * the midpoint is the end. From (10,10) a move to (20,14) adds a curve ending at (15,12)
		 * and stores (20,14). A move to (12,11) is skipped, and mX, mY stay put.
		 */
		private void draw_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		/**
		 * Closes the stroke to the last accepted point, then draws it into buffer through surface;
		 * the reset leaves only the committed copy for the following redraw.
		 */
		private void draw_up() {
			mPath.lineTo(mX, mY);
			surface.drawPath(mPath, paint);
			mPath.reset();
		}

		/**
		 * Empties texte so the preview draws nothing until the user confirms the dialog.
		 */
		private void text_down(float x, float y) {
			mX = x;
			mY = y;
			texte = new String();
			showDialog();
		}

		public void showDialog() {

			LayoutInflater li = LayoutInflater.from(getApplicationContext());
			View textEntryView = li.inflate(R.layout.alertdialog_text_plan, null);

			final EditText ed = (EditText) textEntryView.findViewById(R.id.ed_texte_plan);

			SeekBar seek = (SeekBar) textEntryView.findViewById(R.id.seek);
			// The seek bar starts at the current text size; moving it changes taille_text at once,
			// even if the dialog is then cancelled.
			seek.setProgress(taille_text);

			final TextView progress_text = (TextView) textEntryView.findViewById(R.id.progress);
			progress_text.setText("Taille : " + String.valueOf(taille_text));

			AlertDialog.Builder alert = new AlertDialog.Builder(ModifierPhotoActivity.this);

			alert.setTitle("Entrez votre texte");
			alert.setView(textEntryView);
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					progress_text.setText("Taille : " + progress);
					taille_text = progress;
				}
			});

			alert.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					// Trimmed text is drawn permanently into buffer at the stored anchor, then the
					// view redraws; cancelling leaves texte empty and draws nothing.
					texte = ed.getText().toString().trim();
					paint.setColor(my_color);
					paint.setTextSize(taille_text);
					surface.drawText(texte, mX, mY, paint);
					MySurfaceTest.this.invalidate();

				}
			});
			alert.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
					dialog.dismiss();
				}
			});
			alert.show();
		}

	}

	/*** Layout des boutons ***/
	public class MenuPlan extends LinearLayout {

		/**
		 * Inflates the button bar, looks up its buttons and wires them; in read-only mode every
		 * tool button is hidden.
		 */
		public MenuPlan(Context context, AttributeSet attr) {
			super(context);

			inflate(context, R.layout.menu_plan, this);
			ctx = context;

			final Animation animation_down = AnimationUtils.loadAnimation(ctx, R.anim.anim_down);
			final Animation animation_up = AnimationUtils.loadAnimation(ctx, R.anim.anim_up);

			btn_dessin = (ImageButton) findViewById(R.id.btn_dessin);
			btn_slider = (ImageView) findViewById(R.id.btn_slider);
			btn_texte = (ImageButton) findViewById(R.id.btn_texte);
			btn_couleur = (ImageButton) findViewById(R.id.btn_couleur);
			btn_sauver = (ImageButton) findViewById(R.id.btn_sauver);
			btn_supprimer = (ImageButton) findViewById(R.id.btn_supprimer);

			if (!mIsEnregistrable) {
				btn_dessin.setVisibility(View.GONE);
				btn_slider.setVisibility(View.GONE);
				btn_texte.setVisibility(View.GONE);
				btn_couleur.setVisibility(View.GONE);
				btn_sauver.setVisibility(View.GONE);
				btn_supprimer.setVisibility(View.GONE);
			}

			layout_btn = (RelativeLayout) findViewById(R.id.layout_btn);

			// Nettoie le Canvas (texte/dessin)
			btn_supprimer.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					buffer = null;
					frame.removeViewAt(0);
					frame.addView(new MySurfaceTest(getApplicationContext(), null), 0);
				}
			});
			// Selection couleur
			btn_couleur.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// The chosen color is kept in my_color, which every later redraw uses when it
					// rebuilds paint.
					ColorSelectorDialog c = new ColorSelectorDialog(ModifierPhotoActivity.this, new ColorSelectorDialog.OnColorChangedListener() {
						public void colorChanged(int color) {
							my_color = color;
							paint.setColor(my_color);
						}
					}, my_color);
					c.show();
				}
			});
			// Activation de l'écriture
			btn_texte.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Partage.TOOL = 0;
					btn_texte.setImageResource(R.drawable.text_selected);
					btn_dessin.setImageResource(R.drawable.pen_unselected);
					// Leaving the pen means the next pen tap only reselects it, with no size
					// dialog.
					clic_dessin = false;
				}
			});

			// Activation du dessin
			btn_dessin.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The size dialog opens only when the pen was already active.
					if (clic_dessin)
						showDialogSizeDraw(paint.getStrokeWidth());

					Partage.TOOL = 1;
					btn_texte.setImageResource(R.drawable.text_unselected);
					btn_dessin.setImageResource(R.drawable.pen_selected);
					clic_dessin = true;
				}
			});

			// Slider du menu
			btn_slider.setOnClickListener(new OnClickListener() {
				// Toggles the menu. It clears the other animation's fill-after first, so only the
				// latest one holds its end position; the button row is shown when sliding down and
				// hidden when sliding up. Any exception is swallowed and the toggle state is then
				// left unchanged.
				public void onClick(View v) {
					if (up) {

						if (animation_up.getFillAfter())
							animation_up.setFillAfter(false);

						try {
							MenuPlan.this.startAnimation(animation_down);

							animation_down.setFillAfter(true);
							animation_down.setFillEnabled(true);

							up = false;
							btn_slider.setImageResource(R.drawable.slider_up);

							layout_btn.setVisibility(RelativeLayout.VISIBLE);

						} catch (Exception e) {
						}

					} else {

						if (animation_down.getFillAfter())
							animation_down.setFillAfter(false);

						try {
							MenuPlan.this.startAnimation(animation_up);

							animation_up.setFillAfter(true);
							animation_up.setFillEnabled(true);

							up = true;
							btn_slider.setImageResource(R.drawable.slider_down);

							layout_btn.setVisibility(RelativeLayout.GONE);

						} catch (Exception e) {
						}
					}
				}
			});

			btn_sauver.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					savePlanMasse();

				}
			});

		}

		public void showDialogEffacer() {

			// After confirmation, replaces the surface view at index 0 and then saves.
			AlertDialog.Builder alert = new AlertDialog.Builder(ModifierPhotoActivity.this);

			alert.setTitle("Effacer ");
			alert.setMessage("Etes-vous sÃ»re de vouloir tout supprimer ?!");
			alert.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					frame.removeViewAt(0);
					frame.addView(new MySurfaceTest(getApplicationContext(), null), 0);
					dialog.dismiss();

					savePlanMasse();

				}
			});
			alert.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
					dialog.dismiss();
				}
			});
			alert.show();
		}

		public void showDialogSizeDraw(float f) {
			LayoutInflater li = LayoutInflater.from(getApplicationContext());
			View textEntryView = li.inflate(R.layout.alertdialog_size_draw, null);

			SeekBar seek = (SeekBar) textEntryView.findViewById(R.id.seek);
			// The slider starts at taille_stylo and updates it live, while Valider also sets it on
			// the current paint.
			seek.setProgress(taille_stylo);

			final TextView progress = (TextView) textEntryView.findViewById(R.id.progress);
			progress.setText("Taille du stylo : " + String.valueOf(taille_stylo));

			AlertDialog.Builder alert = new AlertDialog.Builder(ModifierPhotoActivity.this);

			alert.setTitle("Modifier la taille du stylo");
			alert.setView(textEntryView);
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
					progress.setText("Taille : " + progressValue);
					taille_stylo = progressValue;
				}
			});

			alert.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					paint.setStrokeWidth(taille_stylo);
				}
			});
			alert.show();
		}

		/**
		 * Same write as the back-button path but at JPEG quality 80. The method returns at once
		 * while the worker thread compresses buffer, so success is known only when
		 * signaleEnregistrement runs.
		 */
		public void savePlanMasse() {
			Partage.GALLERIE = true;
			new Thread() {
				public void run() {
					File f = null;

					if (getIntent().getStringExtra("from").contains("from_fac_menu")) {
						f = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT
								+ getIntent().getStringExtra("nom_dossier") + "/Pre_Reception/" + getIntent().getStringExtra("nom_dossier") + "_" + Fonctions.getHeureComplete() + "_plan.jpg");
					} else {
						if (getIntent().getStringExtra("from").contains("from_cr_visite")) {

							f = new File(getIntent().getStringExtra("nom_fichier"));

						}
					}

					try {
						FileOutputStream fos = new FileOutputStream(f, false);
						buffer.compress(Bitmap.CompressFormat.JPEG, 80, fos);
						fos.flush();
						fos.close();
						save_ok = true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						save_ok = false;
					} catch (IOException e) {
						e.printStackTrace();
						save_ok = false;
					}
					signaleEnregistrement();
				};
			}.start();
			Partage.ON_RESUME = true;
		}
	}
}

/*
 * Renders falling columns of random glyphs, optionally preceded by a typed-out three-line intro,
 * with a fading centred logo, a touch trail and an fps readout. onSizeChanged builds a pool of
 * pre-rendered glyph strips with CreateLabel and gives each screen column a strip with SetLabel.
 * onDraw then steps through TextState 0 to 3, scrolling the columns and reassigning any that leave
 * the bottom of the screen. Scale, colours, sound flags and media players are shared statics on
 * Start, and the column arrays exist only after onSizeChanged has run.
 */
package PrivaRel.MatrixCode;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class DrawViewOld extends View {
	private Paint pTitle;
	private Paint pCode;
	private Paint pText;
	private Paint pFps;
	
	private int llWidth;
	private int llHeight;
	/**
	 * Pool of glyph strips; ColsLabel maps each screen column to its pool index, while PosX, PosY
	 * and Speed are indexed by screen column.
	 */
	private Bitmap[] bmps;
	private int PosX[];
	private int PosY[];
	private int Speed[];
	private int ColsLabel[];	

	private String chars = "0123456789abcdefghilmnopqrstuvzABCDEFGHILMNOPQRT";
	/**
	 * Lower bound on the pool size; onSizeChanged raises it to at least one more than the column
	 * count.
	 */
	private int bmpTot = 40;
	private boolean Title = true;
	/**
	 * Logo fade counter; it deliberately runs past 255 as a hold period before fading out.
	 */
	private int opTitle = 0;
	private Random rnd = new Random();

	private int fps = 0;
	private int fpsDraw = 0;
	private int fpsLast = new Date().getSeconds();
	private Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.sslogo);
	private Rect logoRect = new Rect(0, 0, logo.getWidth(), logo.getHeight());
	
	/**
	 * The intro text runs first only when Start.Show_text is set; state 3 is the code animation.
	 */
	private int TextState = ((Start.Show_text == true) ? 0 : 3);
	private int TextLetter = 0;
	private int TextCicle = 0;
	
	private ArrayList<Point> Pts = new ArrayList<Point>();
	private int MaxTouch = 5;
	private boolean DrawTouch = false;
	private Bitmap Touch = BitmapFactory.decodeResource(getResources(), R.drawable.touch);
	private Rect TouchRect = new Rect(0, 0, Touch.getWidth(), Touch.getHeight());

	public DrawViewOld(Context context) {
		super(context);
		setFocusable(true);
		
		//Paint Create Title
		pTitle = new Paint(Paint.ANTI_ALIAS_FLAG);
		pTitle.setFakeBoldText(true);
		pTitle.setARGB(opTitle, 236, 0, 0);
		pTitle.setTextSize(35 / Start.DimScale);
		pTitle.setTextAlign(Align.CENTER);
		
		//Paint Code_paint
		pCode = new Paint(Paint.ANTI_ALIAS_FLAG);
		pCode.setFakeBoldText(true);
		pCode.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/code.ttf"));
		pCode.setColor(Start.Code_color);		
		pCode.setShadowLayer(2, 2, 2, Start.Code_color);
			
		//Paint Create Text
		pText = new Paint(Paint.ANTI_ALIAS_FLAG);
		pText.setFakeBoldText(true);
		pText.setColor(Start.Code_color);
		pText.setTextSize(20 / Start.DimScale);
		pText.setTextAlign(Align.LEFT);
		pText.setShadowLayer(2, 2, 2, Start.Code_color);

		// Paint Create Fps
		pFps = new Paint(Paint.ANTI_ALIAS_FLAG);
		pFps.setFakeBoldText(true);
		pFps.setARGB(255, 236, 0, 0);
		pFps.setTextSize(20 / Start.DimScale);
		pFps.setTextAlign(Align.LEFT);
	}

	/**
	 * Renders 10 to 29 glyph slots from the bottom of a new bitmap upward, each slot spaced by
	 * CharSize plus half of it.
	 */
	private void CreateLabel(int Pos) {
		// Get Random Seed
		rnd.setSeed(rnd.nextLong());

		// Get Random Number of Char
		int NumChar = rnd.nextInt(20) + 10;

		// Get Random Text Size
		int CharSize = (int) ((rnd.nextInt(10) + 10) / Start.DimScale);
		// Smaller glyphs are drawn fainter to suggest depth: at DimScale 1, CharSize 10 gives
		// alpha 127 and CharSize 19 gives 242.
		int FarColor = (CharSize * 255 / 20);
		int AddSize = (CharSize / 2);

		// Create Bitmap
		bmps[Pos] = Bitmap.createBitmap((int) (26 / Start.DimScale), (CharSize + AddSize) * NumChar, Bitmap.Config.ARGB_8888);

		// Create Canvas for Bitmap
		Canvas c = new Canvas(bmps[Pos]);

		// Set Color
		pCode.setAlpha(FarColor);
		pCode.setTextSize(CharSize);
		
		// Create Label
		for (int x = 0; x < NumChar; x++) {
			// nextInt(50) <= 40 holds for 41 of 50 values, so roughly one slot in five is left
			// blank.
			if (rnd.nextInt(50) <= 40) {
				int chr = rnd.nextInt(chars.length());
				c.drawText(chars.substring(chr, chr + 1), 0, bmps[Pos].getHeight() - ((CharSize + AddSize) * x), pCode);
			}
		}
	}

	/**
	 * Picks a random pool index that no column currently holds, including this column's own
	 * previous strip. Because the pool has at least Cols+1 entries, a free index always exists and
	 * the loop ends.
	 */
	private void SetLabel(int Pos) {
		// Get Bitmap
		int NewCol = 0;
		boolean ExitWhile = false;
		while (ExitWhile == false) {
			ExitWhile = true;
			NewCol = rnd.nextInt(bmps.length);
			for (int x = 0; x < ColsLabel.length; x++) {
				if (ColsLabel[x] == NewCol) {
					ExitWhile = false;
					break;
				}
			}		
		}
		int hg = bmps[NewCol].getHeight();

		// Set Properties
		ColsLabel[Pos] = NewCol;
		// Columns are laid out at a fixed 26/DimScale pixel step from the left edge.
		PosX[Pos] = (int) (26 / Start.DimScale) * Pos;
		// The strip starts one or two of its own heights above the top of the screen, so it enters
		// gradually.
		PosY[Pos] = (-hg * (rnd.nextInt(2) + 1));
		// Taller strips fall faster; for example, a 900 px strip moves 12 px per frame and crosses
		// its own height in about 70 frames.
		Speed[Pos] = (hg / 70);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			DrawTouch = true;
			Pts.add(new Point((int) event.getX(), (int) event.getY()));
			break;
		case MotionEvent.ACTION_MOVE:
			Pts.add(new Point((int) event.getX(), (int) event.getY()));
			// Drags the first column whose left edge lies to the right of the finger, so that the
			// bottom of its strip sits at the touch point.
			for (int x = 0; x < ColsLabel.length; x++) {
				if (event.getX() < PosX[x]) {
					PosY[x] = (int) event.getY() - bmps[ColsLabel[x]].getHeight();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			DrawTouch = false;
			break;
		}

		// Consuming the event keeps the following MOVE and UP events coming to this view.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Start Loading
		NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(getContext(), Start.class);
		PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, notificationIntent, 0);
		Notification notification = new Notification(R.drawable.icon, getResources().getText(R.string.app_name) + " loading...", 5000);
		notification.setLatestEventInfo(getContext(), getResources().getText(R.string.app_name), getResources().getText(R.string.app_name) + " loading...", contentIntent);
		mNotificationManager.notify(Start.NOTIFICATION_ID, notification);
		

		// Get Screen Size
		llWidth = w;
		llHeight = h;

		// Create Arrays
		int Cols = (int) ((llWidth / (20 / Start.DimScale)));		
		// Earlier pool bitmaps are recycled to release their pixel memory before a resize rebuilds
		// the pool.
		if (bmps != null) {
			for (Bitmap bmp : bmps) {
				if (bmp != null) {bmp.recycle(); }
			}
		}
		
		// SetLabel needs one bitmap more than there are columns.
		bmpTot = Math.max(bmpTot, Cols + 1);
		bmps = new Bitmap[bmpTot];
		ColsLabel = new int[Cols];
		PosX = new int[Cols];
		// Sized to the pool, but only the first Cols entries are read.
		PosY = new int[bmpTot];
		Speed = new int[bmpTot];
				
		// Create Bitmaps
		for (int x = 0; x < bmpTot; x++) {
			CreateLabel(x);
		}

		for (int x = 0; x < Cols; x++) {
			SetLabel(x);
		}
		
		// Stop Loading
		mNotificationManager.cancel(Start.NOTIFICATION_ID);

		// Set Music
		if (Start.mp != null) {
			Start.mp.release();
			Start.mp = null;
		}
		if (Start.ap != null) {
			Start.ap.stop();
		}
		if (Start.Enable_sound == true) {
			Start.mp = MediaPlayer.create(getContext(), R.raw.intro);
			Start.mp.start();
			Start.mp.setOnCompletionListener(new OnCompletionListener(){
				public void onCompletion(MediaPlayer mp) {
					SetMusic();										
				}				
			});
		}
	}
	
	/**
	 * Stops both players and, if sound is enabled, loops the raw music resource through Start.ap,
	 * which must already exist at that point.
	 */
	private void SetMusic() {
		// Set Background Music
		if (Start.mp != null) {
			Start.mp.stop();
		}
		if (Start.ap != null) {
			Start.ap.stop();
		}
		if (Start.Enable_sound == true) {
			Start.ap.play(getContext(), Uri.parse("android.resource://PrivaRel.MatrixCode/" + R.raw.music), true, AudioManager.STREAM_SYSTEM);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each intro state types one letter every 15 frames, then holds the full line for 100
		// frames before moving on. For example, the 15-character first line takes 225 frames to
		// type.
		switch (TextState) {
		
		// 0 - Start Text State #1
		// 1 - Start Text State #2
		// 2 - Start Text State #3
		// 3 - Code
		
		case 0:
			// Turning the intro off while it is playing jumps straight to the code animation.
			if (Start.Show_text == true) {
				TextCicle++;
				String Text1 = "Wake up, Neo...";
				if (TextLetter == Text1.length()) {
					if (TextCicle == 100) {
						TextCicle = 0; TextState = 1; TextLetter = 0;
					}
				} else {
					if (TextCicle == 15) {
						TextCicle = 0; TextLetter++;
					}
				}
				canvas.drawText(Text1.substring(0, TextLetter), 0, 20 / Start.DimScale, pText);
			} else { 
				TextState = 3;
			}
			break;
		case 1:
			if (Start.Show_text == true) {
				TextCicle++;
				String Text2 = "The Matrix has you...";
				if (TextLetter == Text2.length()) {
					if (TextCicle == 100) {
						TextCicle = 0; TextState = 2; TextLetter = 0;
					}
				} else {
					if (TextCicle == 15) {
						TextCicle = 0; TextLetter++;
					}
				}
				canvas.drawText(Text2.substring(0, TextLetter), 0, 20 / Start.DimScale, pText);
			} else {
				TextState = 3;
			}
			break;
		case 2:
			if (Start.Show_text == true) {
				TextCicle++;
				String Text3 = "Follow the white rabbit.";
				if (TextLetter == Text3.length()) {
					if (TextCicle == 100) {
						TextCicle = 0; TextState = 3; TextLetter = 0;
					}
				} else {
					if (TextCicle == 15) {
						TextCicle = 0; TextLetter++;
					}
				}
				canvas.drawText(Text3.substring(0, TextLetter), 0, 20 / Start.DimScale, pText);
			} else {
				TextState = 3;
			}
			break;
			
		case 3:
			// Create Alpha Refraction Paint
			Paint p = new Paint();
			
			// Draw Touch on the Screen
			for (int x = 0; x < Pts.size(); x++) {			
				// Alpha rises along the trail so the oldest point is faintest; with 5 points the
				// alphas are 0, 51, 102, 153 and 204.
				p.setAlpha((255 / Pts.size()) * x);
				Point pt = Pts.get(x);
				if (pt != null) {
					int wdt = (int) (TouchRect.width() / Start.DimScale);
					int hgt = (int) (TouchRect.height() / Start.DimScale);
					Rect dst = new Rect(pt.x - wdt / 2, pt.y - hgt / 2, (pt.x - wdt / 2) + wdt, (pt.y - hgt / 2) + hgt);
					canvas.drawBitmap(Touch, TouchRect, dst, p);				
				}
			}
			if (Pts.size() > 0) {
				// One point is dropped per frame, only once the trail exceeds MaxTouch while the
				// finger is down, and on every frame after release until the trail is empty.
				if (((DrawTouch == true) && (Pts.size() > MaxTouch)) || (DrawTouch == false)) {
					Pts.remove(0);
				}
			}
			
			// Draw Code Label
			for (int x = 0; x < ColsLabel.length; x++) {				
				// Off-screen strips are skipped when drawing but still advance, and a strip whose
				// top passes the bottom edge is reassigned.
				if ((PosY[x] <= llHeight) && ((PosY[x] + bmps[ColsLabel[x]].getHeight()) >= 0)) {					
					canvas.drawBitmap(bmps[ColsLabel[x]], PosX[x], PosY[x], null);		
				}
				PosY[x] += Speed[x];
				if (PosY[x] > llHeight) {
					SetLabel(x);
				}
			}	
			
			// Draw Logo
			if (opTitle > 0) {
				// The logo's size is scaled by the paint's alpha, so it grows as it fades in; the
				// alpha is updated after drawing and clamped to 0 to 255.
				int wdt = (int) (((logoRect.width() / Start.DimScale) * (pTitle.getAlpha() / 255f)));
				int hgt = (int) (((logoRect.height() / Start.DimScale) * (pTitle.getAlpha() / 255f)));
				Rect dst = new Rect((llWidth - wdt) / 2, (llHeight - hgt) / 2, ((llWidth - wdt) / 2) + wdt, ((llHeight - hgt) / 2 + hgt));
				canvas.drawBitmap(logo, logoRect, dst, pTitle);
				if (opTitle > 255) { pTitle.setAlpha(255); }
				else { 
					if (opTitle < 0) {
						pTitle.setAlpha(0); 
					} else {
						pTitle.setAlpha(opTitle); 
					}
				}	
			}
			
			// Fade Logo
			if (Title) {
				// Fades in by 5 per frame up to 255 (51 frames), then counts up by 1 until it
				// passes 300 (about 46 frames of hold), then fades out by 5 to 0.
				if (opTitle < 255) {
					opTitle += 5;
				} else {
					if (opTitle > 300) { Title = false; }
					opTitle++;
				}
			} else {
				if (opTitle > 0) {
					opTitle -= 5;
				}
				if (opTitle < 0) {
					opTitle = 0;
				}			
			}
			break;
		}			
	
		// Draw Fps
		if (Start.Show_fps == true) {
			fps++;
			// Counts frames within the current wall-clock second and shows the count from the last
			// completed second.
			if (fpsLast != new Date().getSeconds()) {
				fpsLast = new Date().getSeconds();
				fpsDraw = fps;
				fps = 0;
			}
			canvas.drawText("Fps: " + fpsDraw, 0, 20, pFps);
		}
		
		// Requesting another draw at the end of every frame keeps the animation running
		// continuously.
		invalidate();	
	}
}

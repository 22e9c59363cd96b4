package PrivaRel.MatrixCode;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class DrawView extends View {

	// Text con i caratteri del codice
	private String chars = "0123456789abcdefghilmnopqrstuvzABCDEFGHILMNOPQRT";

	private Paint[] PCode; // Colore delle stringhe

	private int CharSize = 12; // Grandezza del carattere
	private int AddSize = 4; // Spazio tra le righe/colonne

	/**
	 * One entry per row; null means nothing is drawn in that row.
	 */
	private String[][] Labels; // Caratteri per ogni colonna
	private int[] PosX; // Posizione X della colonna
	private int[] NumChar; // Numero di caratteri per colonna
	/**
	 * Head row of the column, in rows, not pixels.
	 */
	private int[] PosY; // Posizione Y della colonna

	private int[] Speed; // Velocita' del carattere
	private int[] SpeedTimer; // Contatore velocita'

	private boolean Title = true; // Mostra il titolo
	private Paint pTitle; // Paint per il logo
	/**
	 * 0 to 255 is opacity; higher values serve as a hold counter.
	 */
	private int opTitle = 0; // Opacita' del logo

	private Random rnd = new Random(); // Random
	
	private Paint pText; // Paint per il testo
	private int fps = 0; // FPS
	private int fpsDraw = 0; // FPS da stampare
	private int fpsLast; // Ultimo tempo degli FPS
	private Paint pFps; // Paint per il FPS

	private int llWidth; // Larghezza
	private int llHeight; // Altezza
	
	private int Cols; // Numero di colonne

	private Bitmap logo = BitmapFactory.decodeResource(getResources(),R.drawable.sslogo); // Graphic logo
	private Rect logoRect = new Rect(0, 0, logo.getWidth(), logo.getHeight()); // Rect del logo

	/**
	 * States 0 to 2 type the three lines; the rain runs only in state 3.
	 */
	private int TextState = 0; // Status del testo
	private int TextLetter = 0; // Lettere del testo
	private int TextCicle = 0; // Contatore testo

	private ArrayList<Point> Pts = new ArrayList<Point>(); // ArrayList dei punti con il touch
	private int MaxTouch = 5; // Lunghezza della drag line
	private boolean DrawTouch = false; // Disegna il cursore
	private Bitmap Touch = BitmapFactory.decodeResource(getResources(), R.drawable.touch); // Graphic touch
	private Rect TouchRect = new Rect(0, 0, Touch.getWidth(), Touch.getHeight()); // rect del touch

	public DrawView(Context context) {
		super(context); // Constructor della classe madre

		setFocusable(true); // Focus sul componente del touch
		
		// Only the seconds field is kept, compared just for a change.
		this.fpsLast = new Date().getSeconds();

		TextState = (Start.Show_text) ? 0 : 3; // se si visualizza il testo

		pTitle = new Paint(); // Nuovo paint per il titolo
		pTitle.setAlpha(opTitle); // Opacita' iniziale del logo

		pText = new Paint(Paint.ANTI_ALIAS_FLAG); // Paint e ANTIALIAS del testo
		pText.setFakeBoldText(true); // Bold
		pText.setColor(Start.Code_color); // Colore
		pText.setTextSize(20); // Dimensione
		pText.setTextAlign(Paint.Align.LEFT); // Allineato a sinistra
		pText.setShadowLayer(2, 2, 2, Start.Code_color); // Ombreggiatura

		this.pFps = new Paint(Paint.ANTI_ALIAS_FLAG); // Anti-aliasing del fps
		this.pFps.setFakeBoldText(true); // Setta come bold il testo
		this.pFps.setARGB(255, 236, 0, 0); // Rosso
		this.pFps.setTextSize(20 / Start.DimScale); // Dimensione
		this.pFps.setTextAlign(Paint.Align.LEFT); // Allineato a sinistra
	}

	/**
	 * Returning true keeps MOVE and UP events coming after DOWN.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) { // Switch degli eventi del touch

		case MotionEvent.ACTION_DOWN: // Quando viene premuto
			DrawTouch = true; // Disegna il cursore
			Pts.add(new Point((int) event.getX(), (int) event.getY())); // Aggiunge alla linea il punto corrente
			break;

		case MotionEvent.ACTION_UP: // Quando si toglie il dito
			DrawTouch = false; // non disegnare il cursore
			break;

		case MotionEvent.ACTION_MOVE: // Quando si sposta
			Pts.add(new Point((int) event.getX(), (int) event.getY())); // Aggiunge alla linea il punto corrente

			// Per ogni colonna controlla su quale si e' attivato il touch e la
			// muove in quella direzione
			for (int x = 0; x < PosX.length; x++) {
				// Columns are in ascending X order, so this picks the first column whose left edge
				// lies past the touch; a touch right of the last column moves none.
				if (event.getX() < PosX[x]) {
					// Converts the touch Y from pixels to rows with the same step used for
					// columns, so the column head jumps to the finger row.
					this.PosY[x] = ((int) event.getY() / (this.CharSize + this.AddSize));
					break;
				}
			}
			break;
		}

		return true;
	}

	// Crea nuova label per la colonna
	private void CreateLabel(int Pos) {
		this.rnd.setSeed(this.rnd.nextLong()); // Reset della seed da un valore random
		// Trail length is 10 to 29 characters.
		this.NumChar[Pos] = this.rnd.nextInt(20) + 10; // Nuovo numero di caratteri

		this.PCode[Pos] = new Paint(); // Nuovo paint per la colonna
		this.PCode[Pos].setFakeBoldText(true); // Bold
		this.PCode[Pos].setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/code.ttf")); // Font del codice
		this.PCode[Pos].setTextSize(this.CharSize); // Grandezza del carattere
		this.PosX[Pos] = (this.CharSize + this.AddSize) * Pos; // posizione X della colonna
		// Start row is 0 to -9, so columns appear at staggered times; rows below 0 are not drawn.
		this.PosY[Pos] = -this.rnd.nextInt(10); // Posizione Y della colonna
		// Speed is 0 to 5.
		this.Speed[Pos] = this.rnd.nextInt(6); // Velocita' di movimento
		this.SpeedTimer[Pos] = 0; // Tempo di velocita'
		
		// One entry per row, e.g. height 800 and size 12 give 68 entries; rows past the screen are
		// skipped when drawing.
		this.Labels[Pos] = new String[(this.llHeight / this.CharSize) + 2]; // Carica l'array di caratteri con l'altezza della colonna (+2 caratteri)
		for (int x = 0; x < this.Labels[Pos].length; x++) { // Per ogni carattere
			// 40 in 50 chance that a row holds a character; null rows stay blank.
			if (this.rnd.nextInt(50) < 40) { // Se e' <40 meglio
				int chr = this.rnd.nextInt(chars.length()); // carattere random
				this.Labels[Pos][x] = this.chars.substring(chr, chr + 1); // Trasforma il char in stringa (la posizione finale di substring e' esclusa)
			} else {
				this.Labels[Pos][x] = null; // Carattere nullo = assente
			}
		}
	}

	// Quando si carica la schermata
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh); // Richiama la classe madre
		
		NotificationManager mNotificationManager = (NotificationManager)this.getContext().getSystemService(Context.NOTIFICATION_SERVICE); // Manager notificazioni apertura
		Intent notificationIntent = new Intent(this.getContext(), Start.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this.getContext(), 0, notificationIntent, 0);
		Notification notification = new Notification(R.drawable.icon, this.getResources().getText(R.string.app_name) + " loading...", 5000);
		notification.setLatestEventInfo(this.getContext(), this.getResources().getText(R.string.app_name), this.getResources().getText(R.string.app_name) + " loading...", contentIntent);
		mNotificationManager.notify(Start.NOTIFICATION_ID, notification);
		
		this.llWidth = w; // larghezza del componente
		this.llHeight = h; // Altezza del componente

		// Scales the base size of 12 anew on each size change.
		this.CharSize = (int) (12 / Start.DimScale); // Rapporto tra dimensione schermo
		// Spacing is a third of the size, e.g. 12 gives 4 and a 16 pixel step.
		this.AddSize = this.CharSize / 3; // Trasforma la spaziatura ad un terzo dei caratteri

		// E.g. width 480 with a 16 pixel step gives 30 columns.
		this.Cols = this.llWidth / (this.CharSize + this.AddSize); // Trasforma il numero di colonne in base alla dimensione

		// All per-column arrays share the index and must exist before CreateLabel fills them.
		this.Labels = new String[this.Cols][]; // Carica l'array di stringhe
		this.PosX = new int[this.Cols]; // Carica l'array con posizione X
		this.PosY = new int[this.Cols]; // Carica l'array con posizione Y
		this.NumChar = new int[this.Cols]; // Carica l'array dei caratteri per colonna
		this.Speed = new int[this.Cols]; // Carica l'array della velocita'
		this.SpeedTimer = new int[this.Cols]; // Carica l'array dei tempi di velocita'
		this.PCode = new Paint[this.Cols]; // Carica l'array dei paint

		for (int x = 0; x < this.Cols; x++) { // Per ogni colonna
			this.CreateLabel(x); // Crea la label della colonna
		}
		
		mNotificationManager.cancel(Start.NOTIFICATION_ID);
		
		// Any earlier playback is stopped before the intro starts so they do not overlap.
		if(Start.mp != null) {
			Start.mp.release();
			Start.mp = null;
		}
		if(Start.ap != null)
			Start.ap.stop();
		
		if(Start.Enable_sound){
			Start.mp = MediaPlayer.create(this.getContext(), R.raw.intro); // Loader del suono di intro
	
			if (Start.mp != null) {
				Start.mp.start(); // Stato: Start
				// When the intro ends, playback moves on to the next track.
				Start.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { // Listener per andare al prossimo suono
					public void onCompletion(MediaPlayer mp) {
						SetMusic(); // Carica e avvia la musica
					}
				});
			}
		}
	}
	
	private void SetMusic(){
		if (Start.mp != null) {
			Start.mp.stop();
		}
		if(Start.ap != null)
			Start.ap.stop();
		
		if(Start.Enable_sound)
			Start.ap.play(this.getContext(), Uri.parse("android.resource://PrivaRel.MatrixCode/" + R.raw.music), true, AudioManager.STREAM_SYSTEM);
	}

	// Disegna ogni volta che aggiorna la schermata
	protected void onDraw(Canvas canvas) {

		switch (TextState) { // Switch che controlla in che stato di creazione e' il testo

		case 0: // Se siamo nel primo step e hanno richiesto di mostrare il testo
			if (Start.Show_text) {
				this.TextCicle++; // Contatore di tempo in quello step
				String Text1 = "Wake up, Neo..."; // Stringa da mostrare
				
				// One letter is added every 15 frames, then the full line stays for 100 frames;
				// "Wake up, Neo..." takes 225 + 100 frames.
				if (this.TextLetter == Text1.length()) { // Controlla se sono finite le lettere da disegnare
					if (TextCicle == 100) { // Controlla se e' finito il tempo predisposto per lo step in quel caso aumenta il prossimo step
						TextCicle = 0; // Reset dei cicli
						TextState = 1; // Prossimo Step
						TextLetter = 0; // Reset del contatore lettere
					}
				} else if (TextCicle == 15) { // Se i cicli sono a 15 e ancora non ha raggiunto le lettere totali da disegnare
					TextCicle = 0; // Reset del contatore cicli
					TextLetter++; // Aumenta il numero di lettere
				}
	
				canvas.drawText(Text1.substring(0, TextLetter), 0, (20 / Start.DimScale) ,pText); // Disegna il testo in base al numero di lettere
				
				break;
			} else { // Non sono autorizzato a visualizzare il testo
				// If text is turned off during the sequence, it jumps straight to the rain.
				this.TextState = 3; // Salto allo step finale
			}
			break;
			
		case 1: // Tra primo e secondo step
			if (Start.Show_text) {
				this.TextCicle++; // Contatore di tempo in quello step
				String Text2 = "The Matrix has you..."; // Stringa da mostrare
				if (this.TextLetter == Text2.length()) {
					if (TextCicle == 100) {
						TextCicle = 0;
						TextState = 2;
						TextLetter = 0;
					}
				} else if (TextCicle == 15) {
					TextCicle = 0;
					TextLetter++;
				}
	
				canvas.drawText(Text2.substring(0, TextLetter), 0, (20 / Start.DimScale),pText);
				
				break;
			} else {
				this.TextState = 3;
			}
			break;

		case 2: // Secondo step del testo
			if (Start.Show_text) {
				this.TextCicle++; // Contatore di tempo in quello step
				String Text3 = "Follow the white rabbit."; // Stringa da mostrare
				if (this.TextLetter == Text3.length()) {
					if (TextCicle == 100) {
						TextCicle = 0;
						TextState = 3;
						TextLetter = 0;
					}
				} else if (TextCicle == 15) {
					TextCicle = 0;
					TextLetter++;
				}
	
				canvas.drawText(Text3.substring(0, TextLetter), 0, (20 / Start.DimScale),pText);
				
				break;
			} else {
				TextState = 3;
			}
			break;

		case 3: // Step finale
			Paint p = new Paint(); // Nuovo paint touch
			int x; // Variabile per loop
			for (x = 0; x < Pts.size(); x++) { // Per ogni punto di eventi
				// The integer division runs first: with 5 points the alphas are 0, 51, 102, 153
				// and 204, so the oldest point is invisible and newer ones are stronger; above 255
				// points every alpha is 0.
				p.setAlpha(255 / Pts.size() * x); // Imposta opacita' in base al punto in cui si trova
				Point pt = Pts.get(x); // Prende il punto corrente

				if (pt != null) { // Se non e' vuoto
					int wdt = (int) (TouchRect.width() / Start.DimScale); // Larghezza del cursore
					int hgt = (int) (TouchRect.height() / Start.DimScale); // Altezza del cursore
					Rect dst = new Rect(pt.x - (wdt / 2), pt.y - (hgt / 2), pt.x - (wdt / 2) + wdt, pt.y - (hgt / 2) + hgt); // Disegna nel paint il cursore in base alla posizione dell'evento
					canvas.drawBitmap(Touch, TouchRect, dst, p); // Disegna il cursore
				}
			}
			
			if (Pts.size() > 0) { // Se ci sono punti
				// While the finger is down, one point per frame is dropped once there are more
				// than MaxTouch; after release, one is dropped per frame until the trail is empty.
				if ((DrawTouch && Pts.size() > MaxTouch) || (DrawTouch == false)) {
					Pts.remove(0); // Rimuovi il primo della lista
				}
			}

			for (x = 0; x < this.Cols; x++) { // Per ogni colonna
				// A column is drawn only while its head row is between 0 and the visible rows plus
				// its trail length, e.g. 800 / 16 + 20 = 70.
				if (this.PosY[x] >= 0 && this.PosY[x] <= (this.llHeight / (this.PCode[x].getTextSize() + this.AddSize)) + NumChar[x]) { // Se non e' oltre i caratteri possibili
					int rndChar = -1; // Imposta carattere casuale a -1 (nullo)
					// Values 91 to 99 pass, so about 9 frames in 100 change one row of the column.
					if (this.rnd.nextInt(100) > 90) { // 9/100 possibilita' di avere un nuovo carattere "piu' bianco"
						rndChar = this.rnd.nextInt(Labels[x].length); // Riga casuale della colonna
						if (this.rnd.nextInt(50) < 40) { // Possibilita' di questo nuovo carattere di essere statico
							int chr = this.rnd.nextInt(chars.length()); // Carattere casuale
							this.Labels[x][rndChar] = chars.substring(chr, chr + 1); // rendo statico
						} else {
							this.Labels[x][rndChar] = null; // lo rendo vuoto
						}
					}

					this.PCode[x].setAlpha(150); // Opacita' di 150/255
					for (int c = 0; c < this.Labels[x].length; c++) { // Per ogni carattere della colonna
						if (c <= this.PosY[x]) { // Se e' minore della posizione L'Y della colonna
							// Only rows from PosY - NumChar up to PosY are lit.
							if (c >= this.PosY[x] - NumChar[x]) { // Se e' dentro la scia, cioe' non prima di PosY meno il numero di caratteri
								// The head row and the row changed this frame are drawn white; the
								// rest use the code color.
								if ((c + 1 <= this.PosY[x]) && rndChar != c) { // Se non e' l'ultimo e non e' il carattere appena cambiato
									this.PCode[x].setColor(Start.Code_color); // Colore del codice
								} else {
									this.PCode[x].setColor(Color.WHITE); // Il carattere e' bianco
								}
								// Row index to pixel baseline, e.g. row 10 with size 12 and
								// spacing 4 gives 160.
								int PosChar = (int) (c * (this.PCode[x].getTextSize() + this.AddSize)); // la posizione del carattere e' pari alla riga * (grandezza del carattere + spaziatura)
								if (this.Labels[x][c] != null) { // Se non e' nullo
									if (PosChar >= 0 && PosChar <= this.llHeight) { // Se la posizione del carattere e' minore dell'altezza della schermata e maggiore rispetto allo zero
										canvas.drawText(this.Labels[x][c], this.PosX[x], PosChar, this.PCode[x]); // Disegna il testo
									}
								}
								if (this.PCode[x].getAlpha() != 255) {
									this.PCode[x].setAlpha(255); // reset l'alpha per il prossimo carattere a 255 (Max)
								}
							}
						}
					}
				}

				// A column moves one row every Speed + 1 frames: Speed 0 moves each frame, Speed 5
				// every sixth frame.
				if (this.Speed[x] == this.SpeedTimer[x]) { // Se il contatore ha raggiunto la velocita'
					this.PosY[x]++; // Incrementa la posizione Y di questo carattere
					this.SpeedTimer[x] = 0; // Reset del tempo di velocita'
				} else {
					this.SpeedTimer[x]++; // Incrementa il contatore di velocita'
				}

				// Once the head is past the visible rows plus the trail length, the column is
				// rebuilt with a new length, speed and start.
				if (this.PosY[x] > (this.llHeight / (this.PCode[x].getTextSize() + this.AddSize)) + NumChar[x]) { // Se la posizione dei caratteri e' maggiore rispetto a quelli caricabili
					this.CreateLabel(x); // Crea di nuovo la label
				}
			}

			if (opTitle > 0) {
				// The logo size follows its opacity, so it grows while fading in; at alpha 128 it
				// is about half size.
				int wdt = (int) (logoRect.width() / Start.DimScale * ((float) pTitle.getAlpha() / 255)); // Larghezza del logo in base alla dimensione schermo
				int hgt = (int) (logoRect.height() / Start.DimScale * ((float) pTitle.getAlpha() / 255)) ; // Altezza del logo in base alla dimensione schermo
				Rect dst = new Rect((this.llWidth - wdt) / 2, (this.llHeight - hgt) / 2, (this.llWidth - wdt) / 2 + wdt, (this.llHeight - hgt) / 2 + hgt); // metto nel rect il logo
				canvas.drawBitmap(logo, logoRect, dst, this.pTitle); // Disegno il logo

				// Clamped because opTitle goes past 255 while it works as a hold timer.
				if (opTitle > 255) { // Correggo l'opacita' del logo a 255 (Max)
					this.pTitle.setAlpha(255);
				} else if (opTitle < 0) { // Correggo l'opacita' del logo a 0 (Min)
					this.pTitle.setAlpha(0);
				} else {
					this.pTitle.setAlpha(opTitle); // Setto l'opacita' corrente
				}
			}

			// opTitle rises by 5 to exactly 255, then counts on by 1 as a hold timer until it
			// passes 300, so the logo stays at full opacity for about 47 frames.
			if (this.Title) { // Se sono autorizzato a visualizzare il titolo
				if (opTitle < 255) { // Se l'opacita' e' minore rispetto alla massima autorizzata
					opTitle += 5; // Aumenta opacita' di 5/255
				} else {
					if (opTitle > 300) { // Se l'opacita' supera il tempo di visualizzazione
						this.Title = false; // Faccio sparire il logo
					}
					this.opTitle++; // Aumento il tempo di visualizzazione
				}
			} else {
				if(opTitle > 0) // Se e' maggiore di zero
					opTitle -= 5; // Diminuisco l'opacita' di 5/255
				if(opTitle < 0) // Se e' minore di zero
					opTitle = 0; // Azzero l'opacita'
			}

			break;
		}

		// Frames are counted until the wall-clock second changes, so the first value shown covers
		// a partial second.
		if (Start.Show_fps) {
			this.fps++;
			if (this.fpsLast != new Date().getSeconds()) {
				this.fpsLast = new Date().getSeconds();
				this.fpsDraw = this.fps;
				this.fps = 0;
			}
			canvas.drawText("Fps: " + this.fpsDraw, 0, 20, this.pFps);
		}

		// Requesting a redraw from inside onDraw keeps frames coming; every timer in this class
		// counts frames, so all animation speed follows the frame rate.
		invalidate();
	}
}

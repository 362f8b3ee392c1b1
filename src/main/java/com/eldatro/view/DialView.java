/*
 * Draws a dashboard of bitmap dials with rotating pointers and digit readouts on a SurfaceView,
 * using its own render thread. surfaceCreated decodes every bitmap, lays the parts out from the
 * surface size and bitmap sizes, then starts the thread. Each loop pass copies readings from
 * static fields of DrawDialActivity (init), picks a direction for each pointer (judge), draws one
 * frame (myDraw), then moves each pointer angle a few degrees toward its target. All draw helpers
 * share the canvas field, which holds a valid canvas only between lockCanvas and
 * unlockCanvasAndPost inside myDraw. surfaceDestroyed clears the loop flag.
 */
package com.eldatro.view;

import SWZ.MobileService.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Implements both the surface callback and Runnable, so the same object receives surface events
 * and, from surfaceCreated, runs its own drawing loop on a new thread.
 */
public class DialView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {


	/**
	 * One paint is shared by every bitmap draw; bitmap filtering smooths the pointers when they
	 * are drawn rotated.
	 */
	private Paint paint;
	private SurfaceHolder holder;
	private Thread thread;
	/**
	 * Set by myDraw for each frame; the draw helpers read it, so they are only meaningful between
	 * the lock and the post in myDraw.
	 */
	private Canvas canvas;
	/**
	 * Loop condition for run(): set true just before the thread starts and cleared in
	 * surfaceDestroyed on the UI thread.
	 */
	private boolean flag;
	/**
	 * Left unassigned, so lockCanvas receives null and locks the whole surface.
	 */
	private Rect bgRect;
	private int screenW, screenH;
	/**
	 * Readings copied from DrawDialActivity at the start of every loop pass by init(), not pushed
	 * in by callers.
	 */
	private double speed, rpm, vol, temp, avg_oil, instant_oil;
	/**
	 * mile is capped at 9999 and total_mile at 999999 by init, matching the four and six digit
	 * readouts.
	 */
	private int mile, total_mile, speed_up, speed_down, throttle;
	private int whiteNum0X, whiteNum0Y, whiteNum1X, whiteNum1Y, whiteNum2X,
			whiteNum2Y, whiteNum3X, whiteNum3Y, whiteopen0X, whiteopen0Y,
			whiteopen1X, whiteopen1Y, whiteoutX, whiteinX, whiteinY;
	/**
	 * Six odometer columns spaced 6/7 of a red digit's width apart, so neighbouring glyphs overlap
	 * slightly.
	 */
	private int totalNumX_0, totalNumX_1, totalNumX_2, totalNumX_3,
			totalNumX_4, totalNumX_5;
	private int totalNumY;
	/**
	 * Trip digit columns; they start at the third odometer column, so the four trip digits line up
	 * under the last four total digits.
	 */
	private int nowNumX_0, nowNumX_1, nowNumX_2, nowNumX_3, nowNumY;
	private int volNumX_0, volNumX_1, volNumY;
	private int rotNumX_0, rotNumX_1;
	private int temNumX_0, temNumX_1, temNumY;
	private int insNumX_0, insNumX_1, insNumX_2, insNumY;
	private int avgNumX_0, avgNumX_1, avgNumX_2, avgNumY;


	public DialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTextSize(22f);
		setFocusable(true);
		setFocusableInTouchMode(true);
		paint.setFilterBitmap(true);
	}

	public int bigDialDegrees;
	public int smallDialDegrees;
	private Bitmap bigDialBmp, bigPointerBmp, mileData;
	private int bigDialX, bigDialY, bigPointerX, bigPointerY, bigDataX,
			bigDataY;
	private Bitmap cenBmp, volDialBmp, volPointerBmp;
	private int cenX, cenY, volDialX, volDialY;
	private Bitmap redNum_0, redNum_1, redNum_2, redNum_3, redNum_4, redNum_5,
			redNum_6, redNum_7, redNum_8, redNum_9;
	private Bitmap whiteNum_0, whiteNum_1, whiteNum_2, whiteNum_3, whiteNum_4,
			whiteNum_5, whiteNum_6, whiteNum_7, whiteNum_8, whiteNum_9;
	private Bitmap cir_Bmp, RotDialBmp, RotPointerBmp, textDialBmp,
			temDialBmp, temPointerBmp;
	/**
	 * Current pointer angles in whole degrees; the stepper methods move them toward double-valued
	 * targets one frame at a time.
	 */
	private int cirX, cirY, rotDialX, rotDialY, rotpointerDegreed,
			speedDegreed, temDialX, temDialY, volpointerDegreed, temPointerX,
			temPointerY, temPointerDegreed;
	private int textDialX, textDialY;

	/**
	 * Locks the surface, clears it to black and paints the parts back to front, so later calls
	 * cover earlier ones. Any exception is printed and the frame is still posted if a canvas was
	 * obtained; a null lock result fails at drawColor and skips the post.
	 */
	public void myDraw() {
		try {
			canvas = holder.lockCanvas(bgRect);
			canvas.drawColor(Color.BLACK);
			drawBigDial();
			drawTotalNum();
			drawNowNum();
			drawCenterText();
			drawCirPic();
			drawRotDial();
			drawVolDial();
			drawTemDial();
			drawTextDial();
			drawVolNum();
			drawRotNum();
			drawTemNum();
			instantOilNum();
			avgOilNum();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Splits total_mile into six decimal digits by removing the higher places in turn, for example
	 * 123456 gives 1,2,3,4,5,6 and 42 gives 0,0,0,0,4,2.
	 */
	private void drawTotalNum() {
		int n0 = total_mile / 100000;
		int n1 = (total_mile - n0 * 100000) / 10000;
		int n2 = (total_mile - n0 * 100000 - n1 * 10000) / 1000;
		int n3 = (total_mile - n0 * 100000 - n1 * 10000 - n2 * 1000) / 100;
		int n4 = (total_mile - n0 * 100000 - n1 * 10000 - n2 * 1000 - n3 * 100) / 10;
		int n5 = total_mile - n0 * 100000 - n1 * 10000 - n2 * 1000 - n3 * 100
				- n4 * 10;
		canvas.drawBitmap(setRedNum(n0), totalNumX_0, totalNumY, paint);
		canvas.drawBitmap(setRedNum(n1), totalNumX_1, totalNumY, paint);
		canvas.drawBitmap(setRedNum(n2), totalNumX_2, totalNumY, paint);
		canvas.drawBitmap(setRedNum(n3), totalNumX_3, totalNumY, paint);
		canvas.drawBitmap(setRedNum(n4), totalNumX_4, totalNumY, paint);
		canvas.drawBitmap(setRedNum(n5), totalNumX_5, totalNumY, paint);
		canvas.save();
	}

	/**
	 * Splits the trip value (at most 9999) into its four digits, for example 1234 shows 1,2,3,4.
	 */
	private void drawNowNum() {
		int n0 = mile / 1000;
		int n1 = (mile - n0 * 1000) / 100;
		int n2 = (mile - n0 * 1000 - n1 * 100) / 10;
		int n3 = mile - n0 * 1000 - n1 * 100 - n2 * 10;
		canvas.drawBitmap(setRedNum(n0), nowNumX_0, nowNumY, paint);
		canvas.drawBitmap(setRedNum(n1), nowNumX_1, nowNumY, paint);
		canvas.drawBitmap(setRedNum(n2), nowNumX_2, nowNumY, paint);
		canvas.drawBitmap(setRedNum(n3), nowNumX_3, nowNumY, paint);
		canvas.save();
	}

	/**
	 * Draws the integer part as two digits and drops the fraction, for example 12.7 gives 1 and 2.
	 * From 100 upward the first digit is 10 or more and shows as 0 through the default case of
	 * setWhiteNum.
	 */
	private void drawVolNum() {
		int n0 = (int) (vol / 10);
		int n1 = (int) (vol - n0 * 10);
		canvas.drawBitmap(setWhiteNum(n0), volNumX_0, volNumY, paint);
		canvas.drawBitmap(setWhiteNum(n1), volNumX_1, volNumY, paint);
		canvas.save();
	}

	/**
	 * Shows thousands and hundreds, for example 3456 gives 3 and 4; these digits use volNumY, so
	 * they sit on the same row as the vol digits.
	 */
	private void drawRotNum() {
		int n0 = (int) (rpm / 1000);
		int n1 = ((int) (rpm - n0 * 1000)) / 100;
		canvas.drawBitmap(setWhiteNum(n0), rotNumX_0, volNumY, paint);
		canvas.drawBitmap(setWhiteNum(n1), rotNumX_1, volNumY, paint);
		canvas.save();
	}

	/**
	 * Same two-digit split as drawVolNum, for example 87.3 gives 8 and 7.
	 */
	private void drawTemNum() {
		int n0 = (int) (temp / 10);
		int n1 = (int) (temp - n0 * 10);
		canvas.drawBitmap(setWhiteNum(n0), temNumX_0, temNumY, paint);
		canvas.drawBitmap(setWhiteNum(n1), temNumX_1, temNumY, paint);
		canvas.save();
	}

	/**
	 * Tens, units and one decimal place, each truncated and not rounded, for example 12.38 gives
	 * 1, 2 and 3.
	 */
	private void instantOilNum() {
		int n0 = (int) (instant_oil / 10);
		int n1 = (int) (instant_oil - n0 * 10);
		int n2 = (int) ((instant_oil - n0 * 10 - n1) * 10);
		canvas.drawBitmap(setWhiteNum(n0), insNumX_0, insNumY, paint);
		canvas.drawBitmap(setWhiteNum(n1), insNumX_1, insNumY, paint);
		canvas.drawBitmap(setWhiteNum(n2), insNumX_2, insNumY, paint);
		canvas.save();
	}

	/**
	 * Same three-digit split as instantOilNum, drawn one row lower in the same columns.
	 */
	private void avgOilNum() {
		int n0 = (int) (avg_oil / 10);
		int n1 = (int) (avg_oil - n0 * 10);
		int n2 = (int) ((avg_oil - n0 * 10 - n1) * 10);
		canvas.drawBitmap(setWhiteNum(n0), avgNumX_0, avgNumY, paint);
		canvas.drawBitmap(setWhiteNum(n1), avgNumX_1, avgNumY, paint);
		canvas.drawBitmap(setWhiteNum(n2), avgNumX_2, avgNumY, paint);
		canvas.save();
	}

	/**
	 * Maps a digit to its red glyph; any value outside 0 to 9, including negatives from a negative
	 * input, shows the 0 glyph.
	 */
	private Bitmap setRedNum(int sec) {
		Bitmap bit = null;
		switch (sec) {
		case 0:
			bit = redNum_0;
			break;
		case 1:
			bit = redNum_1;
			break;
		case 2:
			bit = redNum_2;
			break;
		case 3:
			bit = redNum_3;
			break;
		case 4:
			bit = redNum_4;
			break;
		case 5:
			bit = redNum_5;
			break;
		case 6:
			bit = redNum_6;
			break;
		case 7:
			bit = redNum_7;
			break;
		case 8:
			bit = redNum_8;
			break;
		case 9:
			bit = redNum_9;
			break;
		default:
			bit = redNum_0;
		}
		return bit;
	}

	/**
	 * Maps a digit to its white glyph with the same fallback to the 0 glyph as setRedNum.
	 */
	private Bitmap setWhiteNum(int sec) {
		Bitmap bit = null;
		switch (sec) {
		case 0:
			bit = whiteNum_0;
			break;
		case 1:
			bit = whiteNum_1;
			break;
		case 2:
			bit = whiteNum_2;
			break;
		case 3:
			bit = whiteNum_3;
			break;
		case 4:
			bit = whiteNum_4;
			break;
		case 5:
			bit = whiteNum_5;
			break;
		case 6:
			bit = whiteNum_6;
			break;
		case 7:
			bit = whiteNum_7;
			break;
		case 8:
			bit = whiteNum_8;
			break;
		case 9:
			bit = whiteNum_9;
			break;
		default:
			bit = whiteNum_0;
		}
		return bit;
	}

	/**
	 * Splits speed_up into tens and units, for example 37 gives 3 and 7, and draws them at the
	 * whiteNum0 and whiteNum1 positions.
	 */
	private void drawSpeedUp() {
		int n0 = speed_up / 10;
		int n1 = speed_up - n0 * 10;
		canvas.drawBitmap(setWhitenum(n0), whiteNum0X, whiteNum0Y, paint);
		canvas.drawBitmap(setWhitenum(n1), whiteNum1X, whiteNum1Y, paint);
		canvas.save();
	}

	private void drawSpeedDown() {
		int n0 = speed_down / 10;
		int n1 = speed_down - n0 * 10;
		canvas.drawBitmap(setWhitenum(n0), whiteNum2X, whiteNum2Y, paint);
		canvas.drawBitmap(setWhitenum(n1), whiteNum3X, whiteNum3Y, paint);
		canvas.save();
	}

	/**
	 * Same mapping as setWhiteNum written as a conditional chain; values outside 0 to 9 give the 0
	 * glyph.
	 */
	private Bitmap setWhitenum(int sec) {
		return sec == 0 ? whiteNum_0 : sec == 1 ? whiteNum_1 : sec == 2 ? whiteNum_2
				: sec == 3 ? whiteNum_3 : sec == 4 ? whiteNum_4
						: sec == 5 ? whiteNum_5
								: sec == 6 ? whiteNum_6
										: sec == 7 ? whiteNum_7
												: sec == 8 ? whiteNum_8
														: sec == 9 ? whiteNum_9
																: whiteNum_0;
	}

	/**
	 * The pointer shares the dial's top-left corner and is rotated by speedDegreed about the
	 * pointer bitmap's own centre; save and restore keep that rotation from reaching the parts
	 * drawn after it.
	 */
	public void drawBigDial() {
		canvas.drawBitmap(bigDialBmp, bigDialX, bigDialY, paint);
		canvas.drawBitmap(mileData, bigDataX, bigDataY, paint);
		canvas.save();
		canvas.rotate(speedDegreed, bigPointerX + bigPointerBmp.getWidth() / 2,
				bigPointerY + bigPointerBmp.getHeight() / 2);
		canvas.drawBitmap(bigPointerBmp, bigPointerX, bigPointerY, paint);
		canvas.restore();
	}

	private void drawCenterText() {
		canvas.drawBitmap(cenBmp, cenX, cenY, paint);
		canvas.save();
	}

	public void drawCirPic() {
		canvas.drawBitmap(cir_Bmp, cirX, cirY, paint);
	}

	/**
	 * The pointer is drawn at the dial's corner and turned about the pointer bitmap's centre, so
	 * the pivot depends on the pointer bitmap's size, not the dial's.
	 */
	public void drawRotDial() {
		canvas.drawBitmap(RotDialBmp, rotDialX, rotDialY, paint);
		canvas.save();
		canvas.rotate(rotpointerDegreed, rotDialX + RotPointerBmp.getWidth()
				/ 2, rotDialY + RotPointerBmp.getHeight() / 2);
		canvas.drawBitmap(RotPointerBmp, rotDialX, rotDialY, paint);
		canvas.restore();
	}

	public void drawVolDial() {
		canvas.drawBitmap(volDialBmp, volDialX, volDialY, paint);
		canvas.save();
		canvas.rotate(volpointerDegreed, volDialX + volPointerBmp.getWidth()
				/ 2, volDialY + volPointerBmp.getHeight() / 2);
		canvas.drawBitmap(volPointerBmp, volDialX, volDialY, paint);
		canvas.restore();
	}

	/**
	 * Uses separate pointer coordinates, which surfaceCreated sets equal to the dial's corner.
	 */
	public void drawTemDial() {
		canvas.drawBitmap(temDialBmp, temDialX, temDialY, paint);
		canvas.save();
		canvas.rotate(temPointerDegreed, temPointerX
				+ temPointerBmp.getWidth() / 2, temPointerY
				+ temPointerBmp.getHeight() / 2);
		canvas.drawBitmap(temPointerBmp, temPointerX, temPointerY, paint);
		canvas.restore();
	}

	public void drawTextDial() {
		canvas.drawBitmap(textDialBmp, textDialX, textDialY, paint);
		canvas.save();
	}

	/**
	 * The target angle is speed/10*11, that is 1.1 degrees per unit, so 100 gives 110. Moving up,
	 * it steps 4 while more than 10 below, 2 while more than 5 below, then 1: from 95 it goes 99,
	 * 103, 105, 106 and so on, stopping at 110. Moving down mirrors this.
	 */
	public void speedDia() {
		if (speedjudge.equals("up")) {
			if (speedDegreed < speed / 10 * 11 - 10) {
				speedDegreed = speedDegreed + 4;
			} else if (speedDegreed < speed / 10 * 11 - 5) {
				speedDegreed = speedDegreed + 2;
			} else if (speedDegreed < speed / 10 * 11) {
				speedDegreed = speedDegreed + 1;
			}

		} else if (speedjudge.equals("down")) {
			if (speedDegreed > speed / 10 * 11 + 10) {
				speedDegreed = speedDegreed - 4;
			} else if (speedDegreed > speed / 10 * 11 + 5) {
				speedDegreed = speedDegreed - 2;
			} else if (speedDegreed > speed / 10 * 11) {
				speedDegreed = speedDegreed - 1;
			}
		}
	}

	/**
	 * The target is rpm/1000*25, 25 degrees per 1000, so 3000 gives 75. It steps 3 while more than
	 * 4 away, then 1: from 70 it goes 73, 74, 75.
	 */
	public void rotpoint() {
		if (leftjudge.equals("up")) {
			if (rotpointerDegreed < rpm / 1000 * 25 - 4) {
				rotpointerDegreed = rotpointerDegreed + 3;
			} else if (rotpointerDegreed < rpm / 1000 * 25) {
				rotpointerDegreed = rotpointerDegreed + 1;
			}
		} else if (leftjudge.equals("down")) {
			if (rotpointerDegreed > rpm / 1000 * 25 + 4) {
				rotpointerDegreed = rotpointerDegreed - 3;
			} else if (rotpointerDegreed > rpm / 1000 * 25) {
				rotpointerDegreed = rotpointerDegreed - 1;
			}
		}
	}

	/**
	 * The target is vol*3/16*15, about 2.81 degrees per unit, so 16 gives 45; it steps 3 while
	 * more than 4 away, then 1.
	 */
	public void volpoint() {
		if (voljudge.equals("up")) {
			if (volpointerDegreed < vol * 3 / 16 * 15 - 4) {
				volpointerDegreed = volpointerDegreed + 3;
			} else if (volpointerDegreed < vol * 3 / 16 * 15) {
				volpointerDegreed = volpointerDegreed + 1;
			}
		} else if (voljudge.equals("down")) {
			if (volpointerDegreed > vol * 3 / 16 * 15 + 4) {
				volpointerDegreed = volpointerDegreed - 3;
			} else if (volpointerDegreed > vol * 3 / 16 * 15) {
				volpointerDegreed = volpointerDegreed - 1;
			}
		}
	}

	/**
	 * Angles grow negative as the reading rises. Up to 90 the target is -(temp/30*15), half a
	 * degree per unit, so 90 gives -45. Above 90 it is -(47 + (temp-90)/2*11), 5.5 degrees per
	 * unit, so 100 gives -102. It steps 2 while more than 3 away, then 1.
	 */
	public void tempoint() {
		if (temp <= 90) {
			if (temjudge.equals("up")) {
				if (temPointerDegreed > -(temp / 30 * 15 - 3)) {
					temPointerDegreed = temPointerDegreed - 2;
				} else if (temPointerDegreed > -(temp / 30 * 15)) {
					temPointerDegreed = temPointerDegreed - 1;
				}
			} else if (temjudge.equals("down")) {
				if (temPointerDegreed < -(temp / 30 * 15 + 3)) {
					temPointerDegreed = temPointerDegreed + 2;
				} else if (temPointerDegreed < -(temp / 30 * 15)) {
					temPointerDegreed = temPointerDegreed + 1;
				}
			}
		} else {
			// Prints the current angle to standard output on every pass while the reading is above
			// 90.
			System.out.println(temPointerDegreed + "---");
			if (temjudge.equals("up")) {
				if (temPointerDegreed > -(47 + (temp - 90) / 2 * 11 - 3)) {
					temPointerDegreed = temPointerDegreed - 2;
				} else if (temPointerDegreed > -(47 + (temp - 90) / 2 * 11)) {
					temPointerDegreed = temPointerDegreed - 1;
				}
			} else if (temjudge.equals("down")) {
				if (temPointerDegreed < -(47 + (temp - 90) / 2 * 11 + 3)) {
					temPointerDegreed = temPointerDegreed + 2;
				} else if (temPointerDegreed < -(47 + (temp - 90) / 2 * 11)) {
					temPointerDegreed = temPointerDegreed + 1;
				}
			}

		}
	}

	/**
	 * Order per pass: fresh readings, then directions from them, then a frame with the current
	 * angles, then one step. So each frame shows the angles left by the previous pass's step.
	 */
	@Override
	public void run() {
		while (flag) {
			System.currentTimeMillis();
			init();
			judge();
			myDraw();
			speedDia();
			rotpoint();
			volpoint();
			tempoint();
		}
	}

	/**
	 * Each pointer turns up when below its target and down when more than 1 degree above it.
	 * Inside that band the previous direction is kept, and the matching stepper then makes no
	 * move, so the pointer rests. For example, a target of 75 and an angle of 76 keeps the old
	 * direction and leaves 76 unchanged.
	 */
	private void judge() {

		if (speedDegreed < speed / 10 * 11) {
			speedjudge = "up";
		} else if (speedDegreed > speed / 10 * 11 + 1) {
			speedjudge = "down";
		}
		if (rotpointerDegreed < rpm / 1000 * 25) {
			leftjudge = "up";
		} else if (rotpointerDegreed > rpm / 1000 * 25 + 1) {
			leftjudge = "down";
		}
		if (volpointerDegreed < vol * 3 / 16 * 15) {
			voljudge = "up";
		} else if (volpointerDegreed > vol * 3 / 16 * 15 + 1) {
			voljudge = "down";
		}
		// The temperature direction is judged against the target that tempoint() steps to, for
		// example 60 gives -30. The pointer turns with negative angles as temperature rises.
		double temTarget = temp <= 90 ? -(temp / 30 * 15) : -(47 + (temp - 90) / 2 * 11);
		if (temPointerDegreed > temTarget) {
			temjudge = "up";
		} else if (temPointerDegreed < temTarget - 1) {
			temjudge = "down";
		}

	}

	/**
	 * Only read and written through its getter and setter.
	 */
	private String percentageText = "";
	/**
	 * Direction flags written by judge and read by the stepper methods; they start as "up".
	 */
	private String speedjudge = "up";
	private String leftjudge = "up";
	private String voljudge = "up";
	private String temjudge = "up";

	/**
	 * Pulls every reading from static fields of DrawDialActivity on each pass. The int casts
	 * truncate, and the mileage values are capped to fit their digit counts. A negative temp is
	 * raised to 0, so tempoint's targets are never positive.
	 */
	private void init() {
		speed = DrawDialActivity.speed;
		mile = (int) DrawDialActivity.mil;
		if (mile >= 9999)
			mile = 9999;
		total_mile = (int) DrawDialActivity.total_mil;
		if (total_mile >= 999999)
			total_mile = 999999;
		speed_up = (int) DrawDialActivity.speed_up;
		speed_down = (int) DrawDialActivity.speed_down;
		rpm = DrawDialActivity.rpm;
		throttle = (int) DrawDialActivity.throttle;
		vol = DrawDialActivity.vol;
		temp = DrawDialActivity.temp;
		if (temp < 0)
			temp = 0;
		instant_oil = DrawDialActivity.instant_oil;
		avg_oil = DrawDialActivity.avg_oil;
	}

	/**
	 * Layout is computed once in surfaceCreated, so a later size change does not move any part.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * Bitmaps are decoded before the layout, because every position below reads bitmap widths or
	 * heights, and the flag is set before the thread starts so the loop runs.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		bigDialBmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.obd_dashboard);
		bigPointerBmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.obd_speed_pointer);
		mileData = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.obd_mile);
		cenBmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.obd_center_text);
		cir_Bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.obd_circle);
		redNum_0 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.rednum_0);
		redNum_1 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.rednum_1);
		redNum_2 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.rednum_2);
		redNum_3 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.rednum_3);
		redNum_4 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.rednum_4);
		redNum_5 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.rednum_5);
		redNum_6 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.rednum_6);
		redNum_7 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.rednum_7);
		redNum_8 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.rednum_8);
		redNum_9 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.rednum_9);
		whiteNum_0 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.whitenum_0);
		whiteNum_1 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.whitenum_1);
		whiteNum_2 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.whitenum_2);
		whiteNum_3 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.whitenum_3);
		whiteNum_4 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.whitenum_4);
		whiteNum_5 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.whitenum_5);
		whiteNum_6 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.whitenum_6);
		whiteNum_7 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.whitenum_7);
		whiteNum_8 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.whitenum_8);
		whiteNum_9 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.whitenum_9);

		RotDialBmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.obd_ram_board);
		RotPointerBmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.obd_ram_pointer);
		volDialBmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.obd_vol_board);
		volPointerBmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.obd_vol_pointer);
		temDialBmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.obd_tem_board);
		temPointerBmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.obd_tem_pointer);
		textDialBmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.obd_text);

		// Positions are based on this view's size when the surface is created, not on the display
		// size.
		screenH = this.getHeight();
		screenW = this.getWidth();
		bigDialX = screenW / 2 - bigDialBmp.getWidth() / 2;
		bigDialY = screenH / 40;
		bigPointerX = bigDialX;
		bigPointerY = bigDialY;
		// Places the odometer panel from 4/9 of the width minus half the dial's width, and half
		// the dial's height below the pointer's top.
		bigDataX = (screenW * 4) / 9 - bigDialBmp.getWidth() / 2;
		bigDataY = screenH / 20 + bigDialBmp.getHeight() / 2 + bigPointerY;

		totalNumX_0 = bigDataX + (mileData.getWidth() * 38) / 100;
		totalNumX_1 = totalNumX_0 + (redNum_0.getWidth() * 6) / 7;
		totalNumX_2 = totalNumX_1 + (redNum_0.getWidth() * 6) / 7;
		totalNumX_3 = totalNumX_2 + (redNum_0.getWidth() * 6) / 7;
		totalNumX_4 = totalNumX_3 + (redNum_0.getWidth() * 6) / 7;
		totalNumX_5 = totalNumX_4 + (redNum_0.getWidth() * 6) / 7;
		totalNumY = screenH / 20 + bigDialBmp.getWidth() / 2 + bigPointerY;

		nowNumX_0 = totalNumX_2;
		nowNumX_1 = nowNumX_0 + (redNum_0.getWidth() * 6) / 7;
		nowNumX_2 = nowNumX_1 + (redNum_0.getWidth() * 6) / 7;
		nowNumX_3 = nowNumX_2 + (redNum_0.getWidth() * 6) / 7;
		// The trip row sits two thirds of the odometer panel's height below the total row.
		nowNumY = totalNumY + (mileData.getHeight() * 2) / 3;

		cenX = screenW / 2 - cenBmp.getWidth() / 2;
		cenY = bigDialY + bigDialBmp.getHeight();

		cirX = screenW / 2 - cir_Bmp.getWidth() / 2;
		cirY = cenY + cenBmp.getHeight() + cenBmp.getHeight() / 2;

		rotDialX = screenW / 2 - RotDialBmp.getWidth() / 2;
		rotDialY = cirY + cenBmp.getHeight() / 2;

		// Fixed fractions of the view size place the smaller dials; at 720 by 1280 the vol dial
		// sits at 43, 832.
		volDialX = (screenW * 6) / 100;
		volDialY = (screenH * 65) / 100;

		temDialX = (screenW * 58) / 100;
		temDialY = (screenH * 71) / 100;
		temPointerX = (screenW * 58) / 100;
		temPointerY = (screenH * 71) / 100;

		textDialX = screenW / 2 - textDialBmp.getWidth() / 2;
		// The text panel starts 8 pixels below half the vol dial's height past the 65 percent
		// line, and every white digit column below is a fraction of its width.
		textDialY = (screenH * 65) / 100 + volDialBmp.getHeight() / 2 + 8;
		volNumX_0 = textDialX + (textDialBmp.getWidth() * 18) / 100;
		volNumX_1 = volNumX_0 + (whiteNum_0.getWidth() * 6) / 7;
		volNumY = textDialY + (textDialBmp.getHeight() * 7) / 100;

		// The two digits sit at 51.5 and 54.5 percent of the text panel's width, not a digit-width
		// step apart.
		rotNumX_0 = textDialX + (textDialBmp.getWidth() * 515) / 1000;
		rotNumX_1 = textDialX + (textDialBmp.getWidth() * 545) / 1000;

		temNumX_0 = textDialX + (textDialBmp.getWidth() * 88) / 100;
		temNumX_1 = temNumX_0 + (whiteNum_0.getWidth() * 6) / 7;
		temNumY = textDialY + (textDialBmp.getHeight() * 7) / 100;

		// Fuel digit columns sit at 51.5, 53.5 and 57 percent of the panel's width, half way down
		// the panel.
		insNumX_0 = textDialX + (textDialBmp.getWidth() * 515) / 1000;
		insNumX_1 = textDialX + (textDialBmp.getWidth() * 535) / 1000;
		insNumX_2 = textDialX + (textDialBmp.getWidth() * 570) / 1000;
		insNumY = textDialY + (textDialBmp.getHeight() * 50) / 100;

		// The second fuel row reuses the first row's columns, three quarters of the way down the
		// panel.
		avgNumX_0 = insNumX_0;
		avgNumX_1 = insNumX_1;
		avgNumX_2 = insNumX_2;
		avgNumY = textDialY + (textDialBmp.getHeight() * 75) / 100;

		flag = true;
		thread = new Thread(this);
		thread.start();

	}

	/**
	 * Only clears the flag and does not wait for the thread; the loop ends when run() next checks
	 * the flag.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		flag = false;
	}

	public int getBigDialDegrees() {
		return bigDialDegrees;
	}

	public void setBigDialDegrees(int bigDialDegrees) {
		this.bigDialDegrees = bigDialDegrees;
	}

	public int getSmallDialDegrees() {
		return smallDialDegrees;
	}

	public void setSmallDialDegrees(int smallDialDegrees) {
		this.smallDialDegrees = smallDialDegrees;
	}

	public String getPercentageText() {
		return percentageText;
	}

	public void setPercentageText(String percentageText) {
		this.percentageText = percentageText;
	}

	public int gettotal_mile() {
		return total_mile;
	}

	/**
	 * Any value set here is replaced on the next loop pass, because init reloads total_mile from
	 * DrawDialActivity.
	 */
	public void settotal_mile(int total_mile) {
		this.total_mile = total_mile;
	}

}

/*
 * Handles every touch on the keypad's topmost popup layer by turning the touch position into a key
 * row and column, using the layout arrays that the owning QwertyKeypad computed. For
 * single-character keys it shows a preview bubble while the finger is down or moving. On release
 * it clears the bubble and clicks the matching key button, so the keypad's click handling commits
 * the character. Touches outside the grid, or on multi-character keys, clear the popup and are not
 * consumed here. The listener reads owner fields directly, so setupViews must have filled rowTops,
 * keyLefts, wideFlags and the key sizes before it is installed.
 */
package com.belnelor.keycryptm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

final class BoardTouchListener implements View.OnTouchListener {

	/**
	 * Keypad whose position arrays, label tables and popup layer this listener reads on every
	 * event, so layout changes show up on the next touch.
	 */
	private QwertyKeypad owner;

	BoardTouchListener(QwertyKeypad kb) {
		owner = kb;
	}

	/**
	 * Returns true to consume touches on character keys and false for everything else. Event y is
	 * relative to this view while rowTops include statusBarOffset, which is why the offset is
	 * added to y before comparing.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Map the touch position to a key row
		int y = (int) (event.getY() + owner.statusBarOffset);
		int row = -1;
		// A y above the first row leaves row at -1. Each row is matched by its bottom edge, so a y
		// in the gap below a row counts as the next row, and a y below the last row counts as row
		// 4. Example with first top 1008, keyHeight 127 and keyMarginY 8: row 0 spans 1008 to
		// 1135, row 1 starts at 1151, and y 1140 gives row 1.
		if (y >= owner.rowTops[0][0]) {
			if (y <= owner.rowTops[4][1]) {
				for (int i = 0; i < 5; i++) {
					if (y < owner.rowTops[i][1]) {
						row = i;
						break;
					}
				}
			} else {
				row = 4;
			}
		}
		// Map the touch position to a key column within that row
		int col = -1;
		if (row >= 0) {
			int x = (int) event.getX();

			// At or past the last key's left edge means the last key. Otherwise the column is the last
			// key whose left edge is at or before x, so a gap belongs to the key on its left.
			if (x >= owner.keyLefts[row][owner.rowKeyCounts[row] - 1]) {
				col = owner.rowKeyCounts[row] - 1;
			} else {
				for (int i = 0; i < owner.rowKeyCounts[row] - 1; i++) {
					if (x < owner.keyLefts[row][i + 1]) {
						col = i;
						break;
					}
				}
			}
		}

		// Only labels shorter than two characters pass, so sh, bs and the bottom-row keys go to
		// the else branch and are left to their own buttons underneath.
		if ( (row >= 0) && (col >= 0) && (2 > owner.lowerLabels[row][col].length())) {
			if ( (event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
				// Show a preview bubble above the touched key
				owner.popupLayer.removeAllViews();
				ImageView iv = new ImageView(owner.context);
				if (1 == owner.lowerLabels[row][col].length()) {
					// The preview image name is built from the lower-case label, with a suffix for
					// shifted letters (never for row 0) or for the symbol layout.
					String resId = "zix_handover_" + owner.lowerLabels[row][col];
					if (owner.shifted && 0 != row) {
						resId = resId + "_up";
					} else if (owner.symbolsShown) {
						resId = resId + "_sp";
					}

					Bitmap pressed = BitmapFactory.decodeResource(owner.resources, owner.resources.getIdentifier(resId, "drawable", owner.context.getPackageName()));
					resId = null;
					Bitmap bgbitmap = null;
					// When the preview image decodes to null, bgbitmap stays null and no bubble is
					// added.
					if (null != pressed) {
						// The digit row uses the black bubble and the other rows the white one;
						// keys marked wide use the _ex variant.
						if (0 == row) {
							if (true == owner.wideFlags[row][col]) {
								resId = "zix_hover_black_ex";
							} else {
								resId = "zix_hover_black";
							}
						} else {
							if (true == owner.wideFlags[row][col]) {
								resId = "zix_hover_white_ex";
							} else {
								resId = "zix_hover_white";
							}
						}
						bgbitmap = BitmapFactory.decodeResource(owner.resources, owner.resources.getIdentifier(resId, "drawable", owner.context.getPackageName()));
						if (null != bgbitmap) {
							// The bubble is scaled to 130/56 of keyWidth by 210/82 of keyHeight,
							// so keyWidth 56 and keyHeight 82 give 130 by 210 pixels. The glyph is
							// scaled to keyWidth by 1.5 keyWidth in portrait, or to 3/5 keyWidth
							// by 9/10 keyHeight in landscape.
							bgbitmap = Bitmap.createScaledBitmap(bgbitmap, 130 * owner.keyWidth
									/ 56, 210 * owner.keyHeight / 82, true);
							if (owner.portrait) {
								pressed = Bitmap.createScaledBitmap(pressed, owner.keyWidth, 3 * owner.keyWidth / 2, true);
							} else {
								pressed = Bitmap.createScaledBitmap(pressed, 3 * owner.keyWidth / 5, 9 * owner.keyHeight / 10, true);
							}
							// Canvas drawing needs a mutable bitmap, so the bubble is copied into
							// a fresh one before the glyph is drawn over it at an offset from its
							// top-left corner.
							Bitmap tmpBitmap = Bitmap.createBitmap(bgbitmap.getWidth(), bgbitmap.getHeight(), bgbitmap.getConfig());
							Canvas canvas = new Canvas(tmpBitmap);
							canvas.drawBitmap(bgbitmap, 0, 0, null);
							if (owner.portrait) {
								canvas.drawBitmap(pressed, 5 * owner.keyWidth / 8, owner.keyWidth / 5, null);
							} else {
								canvas.drawBitmap(pressed, 33 * owner.keyWidth / 40, owner.keyWidth / 5, null);
							}
							bgbitmap = tmpBitmap;
						}
					}

					if (null != bgbitmap) {
						iv.setImageBitmap(bgbitmap);
						owner.popupLayer.addView(iv);
						// Centres the bubble over the key's width less one margin and sets its
						// bottom on the row's bottom edge, converted out of statusBarOffset
						// coordinates. Example: keyLefts 100, key width 87, margin 5 and bubble
						// width 202 give toX 100 + (87 - 5 - 202) / 2 = 40.
						int toX = owner.keyLefts[row][col]
								+ (owner.keys[row][col].getWidth() - owner.keyMarginX - bgbitmap.getWidth()) / 2;
						int toY = owner.rowTops[row][1] - bgbitmap.getHeight() - owner.statusBarOffset;
						// setX and setY exist only from Honeycomb on; on earlier versions a
						// zero-length TranslateAnimation kept with fillAfter moves the view
						// instead.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							TranslateAnimation animation = new TranslateAnimation(toX, toX, toY, toY);
							animation.setFillAfter(true);
							animation.setDuration(0);
							iv.startAnimation(animation);
						} else {
							iv.setX(toX);
							iv.setY(toY);
						}
					}
				} else {
					RelativeLayout.LayoutParams rlp = null;
					if (5 == owner.lowerLabels[row][col].length()) {
						iv.setBackgroundResource(owner.resources.getIdentifier("zix_btn_white_push2", "drawable", owner.context.getPackageName()));
						rlp = new RelativeLayout.LayoutParams(owner.keyWidth * 6 + owner.keyMarginX * 10, owner.keyHeight);
					} else {
						iv.setBackgroundResource(owner.resources.getIdentifier("zix_btn_gray_push2", "drawable", owner.context.getPackageName()));
						if (3 == row) {
							rlp = new RelativeLayout.LayoutParams(owner.shiftKeyWidth, owner.keyHeight);
						} else if (4 == row) {
							if ( (0 == col) || (2 == col)) {
								rlp = new RelativeLayout.LayoutParams(owner.modeKeyWidth, owner.keyHeight);
							} else if (3 == col) {
								rlp = new RelativeLayout.LayoutParams(owner.keyWidth, owner.keyHeight);
							}
						}
					}
					iv.setLayoutParams(rlp);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						rlp.leftMargin = owner.keyLefts[row][col];
						rlp.topMargin = owner.rowTops[row][0] - owner.statusBarOffset;
						iv.setLayoutParams(rlp);
					} else {
						iv.setX(owner.keyLefts[row][col]);
						iv.setY(owner.rowTops[row][0] - owner.statusBarOffset);
					}
					owner.popupLayer.addView(iv);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				owner.popupLayer.removeAllViews();
				owner.keys[row][col].performClick();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				owner.popupLayer.removeAllViews();
			}
		} else {
			// Returning false leaves the event unconsumed, so views below the popup layer,
			// including the multi-character key buttons, can handle it.
			owner.popupLayer.removeAllViews();
			return false;
		}
		return true;
	}
}

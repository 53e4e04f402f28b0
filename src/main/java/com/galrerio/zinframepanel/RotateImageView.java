/*
 * Draws a gauge: a background bitmap with an arrow bitmap drawn rotated on top of it. setDegree
 * turns an input value into a rotation angle, picks one of four arrow bitmaps by range, and
 * invalidates the view. draw then paints the background at the origin and the chosen arrow,
 * rotated and centred across the view's measured width.
 */
package com.galrerio.zinframepanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView extends ImageView{
	private Bitmap _bgRes;
	private Bitmap _fgRes;
	private float _degree;
	
	private Bitmap arrowRed,arrowYellow,arrowBlue,arrowGray;
	
	private float _x, _y;
	
	public RotateImageView(Context context)
	{		
		super(context);
		init();
	}

	public RotateImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	protected void init()
	{
		_degree = 0;
		_x = _y = 0;
		// Loads the background and all four arrows; setDegree(1000, false) then starts the view in
		// its no-reading state.
		this.setResIds(R.drawable.dash);
		this.setDegree(1000, false);
	}
	public void setResIds(int bgResId)
	{
		_bgRes = BitmapFactory.decodeResource(getResources(), bgResId);
		arrowBlue = BitmapFactory.decodeResource(getResources(),R.drawable.ar1);
		arrowRed = BitmapFactory.decodeResource(getResources(),R.drawable.ar3);
		arrowYellow = BitmapFactory.decodeResource(getResources(),R.drawable.ar2);
		arrowGray = BitmapFactory.decodeResource(getResources(),R.drawable.ar11);
	}
	public void setDegree(float degree, boolean reverseColor)
	{
		_degree = degree;
		
		// Values of 1000 or more mean no reading, so the arrow turns gray and points at -120.
		// Other values are capped at 240 and shifted by -120, so 0..240 maps to -120..120 degrees.
		// For example, 90 becomes -30, which shows blue normally and yellow with reverseColor.
		if(degree < 1000)
		{
			if(_degree > 240)
				_degree = 240;
			int width = arrowBlue.getWidth();
			int w = this.getMeasuredWidth();
			_x = (w - width)/2;
			_degree -= 120;
			if(reverseColor)
			{
			    if(_degree < -60)
				    _fgRes = arrowRed;
			    else if(_degree < 0)
				    _fgRes = arrowYellow;
			    else
				    _fgRes = arrowBlue;
			}
			else
			{
				 if(_degree < 0)
						    _fgRes = arrowBlue;
					    else if(_degree < 60)
						    _fgRes = arrowYellow;
					    else
						    _fgRes = arrowRed;
			}
	    }
		else
		{
			_degree = -120;
			_fgRes = arrowGray;
		}
		invalidate();
	}
	public float getDegree()
	{
		return _degree;
	}	
	public float getRotateX()
	{
		return _x;
	}
	public float getRotateY()
	{
		return _y;
	}
	/**
	 * Rotates about the bitmap's centre first, then moves the result to (x, y), so the arrow turns
	 * in place before it is positioned.
	 */
	public static Matrix rotateMatrix(Bitmap bitmap, int x, int y, int rotation)
	{
		Matrix rotateMatrix = new Matrix();
		rotateMatrix.postRotate(rotation, bitmap.getWidth()/2, bitmap.getHeight()/2);
		rotateMatrix.postTranslate(x, y);
		return rotateMatrix;
	}
	@Override
	public void draw(Canvas canvas)
	{		
		canvas.save();
		canvas.drawBitmap(_bgRes, 0, 0, null);
		if(_degree <= 120f && _fgRes != null)
		{
			int w = this.getMeasuredWidth();
			_x = (w - _fgRes.getWidth()) / 2;
			// The pivot comes from arrowBlue's size, not _fgRes's, while the horizontal offset
			// uses _fgRes's width.
			Matrix matrix = rotateMatrix(arrowBlue, (int)_x, (int)_y, (int)_degree);
			canvas.drawBitmap(_fgRes, matrix, null);
		}
		canvas.restore();
	}
}

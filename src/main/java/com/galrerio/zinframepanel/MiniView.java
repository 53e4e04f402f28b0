/*
 * Draws a miniature of the touch surface: a framed grid whose fill shows the connection state,
 * with a dot for each reported touch point. onUpdatePoints replaces the point set and redraws.
 * onConnected clears the points whenever the state flips. onImageData decodes a grayscale frame
 * into m_bitmap.
 */
package com.galrerio.zinframepanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MiniView extends View
{
	int x = 100;
	int y = 100;
	int width = 10;
	int height = 10;
	protected SDKStructs.CMD_TOUCH_INFO_STRUCT m_touchData;
	Bitmap m_bitmap;
	
	private Paint paint = new Paint();
	private boolean m_bConnected = false;
	
	public MiniView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public MiniView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public MiniView(Context context)
	{
		super(context);
		init();
	}

	protected void init()
	{
		paint.setAntiAlias(true);
		paint.setColor(0xff0050c3);
	}
	
	@Override
	public synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		final int ox = 10, oy = 10;
		final int sx = 10, sy = 10;
		int h = this.getMeasuredHeight();
		int w = this.getMeasuredWidth();
		// ex and ey split the leftover width and height so the 10-pixel grid is centred. For
		// example, w = 205 leaves 5, so ex is 2 and the first vertical line falls at x = 12.
		int ex = w%sx/2, ey = h%sy/2;
		
		paint.setColor(0xff888888);
		paint.setAlpha(100);
		canvas.drawRect(ox/2, oy/2, w-ox/2, h-oy/2, paint);
		// When connected, the inner rectangle is filled translucent blue; otherwise the same gray
		// is drawn fully opaque.
		if (m_bConnected)
		{
			paint.setColor(0xb40050c3);
		}
		else
		{
			paint.setAlpha(0xff);
		}
		canvas.drawRect(ox, oy, w-ox, h-oy, paint);
		
		paint.setColor(0xffffffff);
		paint.setAlpha(100);
		for (int i = ox+ex;i < w-ox;i+=sx)
		{
			canvas.drawLine(i, oy, i, h - oy, paint);
		}
		for (int i = oy+ey;i < h - oy;i+=sy)
		{
			canvas.drawLine(ox, i, w - ox, i, paint);
		}
		paint.setAlpha(0xff);
		
		if (m_touchData!=null)
		{
			for (int i = 0;i < m_touchData.ucPointCount;i++)
			{
				// Points with state 1 are skipped. fX and fY are fractions of the inner rectangle,
				// so fX 0.5 on a width of 220 lands at 0.5 * 200 + 10 = 110.
				if (m_touchData.cPoints[i].cPointStat == 1)
				{
					continue;
				}
				int x = (int)(m_touchData.cPoints[i].fX * (w-ox*2) + ox);
				int y = (int)(m_touchData.cPoints[i].fY * (h-oy*2) + oy);
				canvas.drawCircle(x, y, 5, paint);
			}
		}
	}
	
	void onConnected(boolean bConnected)
	{
		if (m_bConnected != bConnected)
		{
			m_bConnected = bConnected;
			ResetView();
		}
	}
	
	void onUpdatePoints(SDKStructs.CMD_TOUCH_INFO_STRUCT data)
	{
		m_touchData = data;
		invalidate();
	}
	
	void onImageData(byte []data)
	{
		ByteBuffer b = ByteBuffer.wrap(data);
		b.order(ByteOrder.LITTLE_ENDIAN);
		// A frame starts with a little-endian width and height, followed by one gray byte per
		// pixel. The bitmap is created only once, sized by the first frame.
		int w = b.getInt(), h = b.getInt();
		
		if (m_bitmap==null)
		{
			m_bitmap = Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
		}
		int argb[] = new int[w*h];
		for (int i = 0;i < w*h;i++)
		{
			int gray = b.get();
			// The signed byte is masked before it is copied into red, green and blue, so byte 0x80
			// becomes 0xff808080.
			gray = 0xff000000 | (gray&0xff) | (gray<<8)&0xff00 | (gray<<16)&0xff0000;
			argb[i] = gray;
		}
		m_bitmap.setPixels(argb, 0, w, 0, 0, w, h);
		invalidate();
	}
	
	void ResetView()
	{
		m_touchData = null;
		invalidate();
	}
}

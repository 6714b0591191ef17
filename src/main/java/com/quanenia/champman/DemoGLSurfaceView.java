/*
 * Forwards key, trackball, tilt and touch input from an OpenGL ES 2 view to native code, and
 * scales touch positions into a fixed virtual screen. Touches live in a table of up to four rows,
 * one int array per touch, with columns named by the PNT_ constants. onTouchEvent turns Android
 * actions into press, move and release phases. touchHandlePoint then maps the coordinates, updates
 * the row and calls nativeProjectSetPress or nativeProjectReleasePress. Releases and moves find
 * their row by nearest raw position, and removal shifts later rows down so live touches fill slots
 * 0 to m_touchCount-1. A points balance is held pending until a spend response passes it to native
 * code.
 */
package com.quanenia.champman;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * A view container where OpenGL ES graphics can be drawn on screen.
 * This view can also be used to capture touch events, such as a user
 * interacting with drawn objects.
 */
class DemoGLSurfaceView extends GLSurfaceView {

	// Variables
	/* The renderer */
	public DemoRenderer mRenderer;
	/* Touch */
	private static final int		PNT_CT		= 2;
	/**
	 * Column indices into each m_touchPts row. CX/CY hold the current mapped position, and SX/SY
	 * with ST hold the start position and frame. CT is the frame of the last update, and RAWX/RAWY
	 * the unmapped position used for nearest matching. FCX/FCY hold the 16.16 fixed-point filtered
	 * position, NOMOVE a stillness counter, and ID the id sent to native code. PNT_SIZE is the row
	 * length.
	 */
	private static final int		PNT_ST		= 5;
	private static final int		PNT_SX		= 3;
	private static final int		PNT_SY		= 4;
	private static final int		PNT_CX		= 0;
	private static final int		PNT_CY		= 1;
	private static final int		PNT_RAWX	= 6;
	private static final int		PNT_RAWY	= 7;
	private static final int		PNT_ID		= 8;
	private static final int		PNT_FCX		= 9;
	private static final int		PNT_FCY		= 10;
	private static final int		PNT_CX2		= 11;
	private static final int		PNT_CY2		= 12;
	private static final int		PNT_NOMOVE	= 13;
	private static final int		PNT_PID		= 14;
	private static final int		PNT_SIZE	= 15;
	/**
	 * Bounds the touch rows, the ignore list and the point pool alike.
	 */
	private static final int		TOUCH_MAX = 4;
	/**
	 * Phase codes passed as the flags argument of touchHandlePoint.
	 */
	private static final int		PHASE_PRESS		= 0;
	private static final int		PHASE_MOVE		= 1;
	private static final int		PHASE_RELEASE	= 3;
	private static final int		PHASE_CANCEL	= 4;
	/**
	 * Number of live rows in m_touchPts, kept between 0 and TOUCH_MAX.
	 */
	private int						m_touchCount = 0;
	private boolean					m_touchFiltering = false;
	/**
	 * Flat pool of x,y pairs, written by touchPoolAddPoint at m_apIndex.
	 */
	private int						m_touchPoints[];

	private int						m_touchPts[][];
	/**
	 * Size of the virtual screen that touch positions are scaled into; the constructor sets
	 * 480x320.
	 */
	public int						m_tScreenW;
	public int						m_tScreenH;

	/**
	 * Key ids index m_key_state and are the value passed to nativeProjectKey; KEY_ID_NUM sizes the
	 * array.
	 */
	private static final int KEY_ID_A = 0;
	private static final int KEY_ID_B = 1;
	private static final int KEY_ID_C = 2;

	private static final int KEY_ID_BACK = 3;

	private static final int KEY_ID_A_FLIP = 4;
	private static final int KEY_ID_B_FLIP = 5;
	private static final int KEY_ID_C_FLIP = 6;

	private static final int KEY_ID_UP = 7;
	private static final int KEY_ID_DOWN = 8;
	private static final int KEY_ID_LEFT = 9;
	private static final int KEY_ID_RIGHT = 10;

	private static final int KEY_ID_MENU = 11;

	private static final int KEY_ID_NUM = 12;
	/**
	 * Tracks which ids are held, so auto-repeated key downs reach native code only once.
	 */
	private boolean[] m_key_state = new boolean[KEY_ID_NUM];

    // Tapjoy points waiting to be passed on to the native side
    private int m_tapjoyPointsPending = 0;

	/**
	 * Pointer ids whose up and move events are skipped; an id leaves the list at its up event, and
	 * a cancel empties it.
	 */
	private int[]					m_pidsIgnore;
	private int						m_pidsIgnoreCount;
	private int						m_apIndex;
	private boolean					m_hasMultiTouch;
	/**
	 * Static lock the single-touch throttle waits on for up to 100 ms; a notify on it elsewhere
	 * would end the wait early.
	 */
	public static Object m_touchThrottleLock = new Object();

    /**
     * Constructor
     *
     * @param context The context for this view
     */
	public DemoGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// GLSurfaceView needs the client version set before setRenderer, so the ES 2 context is
		// requested first.
		setEGLContextClientVersion(2);

		// Create the renderer.
		mRenderer = new DemoRenderer();
		m_touchPts = new int[TOUCH_MAX][PNT_SIZE];
		m_touchPoints = new int[TOUCH_MAX * 2];
		m_tScreenW = 480;
		m_tScreenH = 320;
		m_pidsIgnore = new int[TOUCH_MAX];
		m_pidsIgnoreCount = 0;
		m_apIndex = 0;
		// Multi-pointer MotionEvent calls start at ECLAIR; the flag chooses between EclairMethods
		// and single-pointer fallbacks.
		m_hasMultiTouch = Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR;

		setEGLContextClientVersion(2);
		
		setRenderer(mRenderer);
		
		setFocusableInTouchMode(true);
		nativeProjectOneTimeInit();
    }
	
	/**
	 * Scales each axis by -0.1 before passing it to native code, so 9.8 becomes -0.98.
	 */
	public void setOrientation(float a, float b, float c)
	{
		final float invscale = -0.1f;
		a *= invscale;
		b *= invscale;
		c *= invscale;
		nativeProjectSetAcceleration(a, b, c);
	}
	
	/**
	* Resets all touch state.
	*/
	public void initTouchVars () {
		
		// Empties the pool, every row and the ignore list so no stale touch survives.
		for (int i = 0; i < TOUCH_MAX; ++i) {
			
			// Clear the points
			m_touchPoints[i * 2 + 0] = 0;
			m_touchPoints[i * 2 + 1] = 0;
			
			// Clear our struct
			for (int j = 0; j < PNT_SIZE; ++j) {
				m_touchPts[i][j] = 0;
			}
			
			// m_pidsIgnore is sized TOUCH_MAX, which this loop relies on.
			m_pidsIgnore[i] = 0;
		}
		
		m_pidsIgnoreCount = 0;
	
		// Set the touch count
		m_touchCount = 0;

		m_apIndex = 0;
	}
	
	/**
	* Destroys the current surface.
	*/
	public void surfaceDestroyed(SurfaceHolder holder) {
	
		// Clears the renderer's static flag so it knows the GL surface is gone.
		super.surfaceDestroyed(holder);
		//release the OpenGL surface
		DemoRenderer.m_surfaceCreated = false;
	}

	public void setActivity(DemoActivity act)
	{
		mRenderer.m_main = act;
	}

	/**
	 * Volume keys go to super so system volume still works, and any other key is reported handled
	 * even if unmapped. The first down of a mapped key sends a press, and back auto-repeats are
	 * only printed. A false native result for back moves the task to the back, which needs
	 * setActivity to have run.
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		boolean handled = true;

		switch(keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			handled = super.onKeyDown(keyCode, event);
			break;
		default:
			int id = keyCodeToId(keyCode);
			if(id >= 0) {
				if(id == KEY_ID_BACK && event.getRepeatCount() > 0)
				{
					System.out.println("Repeat");									
				} else {
					if(m_key_state[id] == false) {
						m_key_state[id] = true;
						if(nativeProjectKey(id, 1) == false) {
							if(id == KEY_ID_BACK) {
								mRenderer.m_main.moveTaskToBack(true);
							}
						}
					}
				}
			}
			break;
		}
		return handled;				
	}

	/**
	 * Unmapped keys go to super; mapped keys clear their held state and send a release, ignoring
	 * the native result.
	 */
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		boolean handled = false;
		int id = keyCodeToId(keyCode);
		if(id < 0) {
			handled = super.onKeyUp(keyCode, event);
		} else {
			m_key_state[id] = false;
			nativeProjectKey(id, 0);
			handled = true;
		}
		
		return handled;
	}

	/**
	 * Passes the trackball's relative motion on and always consumes the event.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		nativeProjectTrackball(event.getX(), event.getY());
		return true;
	}

	/**
	 * These four wrappers use EclairMethods when multi-touch exists; otherwise there is one
	 * pointer with id 0 at the event's primary position.
	 */
	public int touchGetPointerCount(MotionEvent event) {
		if (m_hasMultiTouch) {
			return EclairMethods.getPointerCount(event);
		}
		return 1;
	}

	public int touchGetX(MotionEvent event, int ptr) {
		if (m_hasMultiTouch) {
			return EclairMethods.getX(event, ptr);
		}
		return (int) event.getX();
	}

	public int touchGetY(MotionEvent event, int ptr) {
		if (m_hasMultiTouch) {
			return EclairMethods.getY(event, ptr);
		}
		return (int) event.getY();
	}
	
	public int touchGetPointerId(MotionEvent event, int ptr) {
		if (m_hasMultiTouch) {
			return EclairMethods.getPointerId(event, ptr);
		}
		return 0;
	}

	public boolean onTouchEvent(MotionEvent event) {
		
		int idx[];
		int count;
		int pid;
		
		final int cmd = event.getAction() & MotionEvent.ACTION_MASK;

		if (cmd == MotionEvent.ACTION_POINTER_DOWN) {
			
			// The shifted action bits are compared with each pointer's id to pick out the pointer
			// that changed.
			pid = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			count = touchGetPointerCount(event);
			
			for (int i = 0; i < count; ++i) {
				if (touchGetPointerId(event, i) == pid) {
					if (needToIgnore(touchGetPointerId(event, i), touchGetX(event, i), touchGetY(event, i)) == false) {
						// A new press always takes row m_touchCount, the next free row.
						touchHandlePoint(m_touchCount, PHASE_PRESS, touchGetX(event, i), touchGetY(event, i), 0);
					}
				}
			}
		}
		else if (cmd == MotionEvent.ACTION_POINTER_UP) {
			pid = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			count = touchGetPointerCount(event);
			
			for (int i = 0; i < count; ++i) {
				if (touchGetPointerId(event, i) == pid) {
					if (inIgnoreList(touchGetPointerId(event, i)) == false) {
						// The row to release is the one nearest the pointer's raw position, not
						// one matched by id.
						touchHandlePoint(touchFind(touchGetX(event, i), touchGetY(event, i)), PHASE_RELEASE, 0, 0, 0);
					}
					else {
						removeFromIgnoreList(touchGetPointerId(event, i));
					}
				}
			}
			
		} 
		else if (cmd == MotionEvent.ACTION_DOWN) {
			
			count = touchGetPointerCount(event);
			
			for (int i = 0; i < count; ++i) {
				if (needToIgnore(touchGetPointerId(event, i), touchGetX(event, i), touchGetY(event, i)) == false) {
					touchHandlePoint(m_touchCount, PHASE_PRESS, touchGetX(event, i), touchGetY(event, i), 0);
				}
			}
			
		} 
		else if (cmd == MotionEvent.ACTION_MOVE) {
			
			idx = new int[2];
			
			// Pointer 0 takes the nearest row and pointer 1 the partner row from the XOR: a
			// nearest row of 1 gives 0, and 2 gives 3.
			idx[0] = touchFind(touchGetX(event, 0), touchGetY(event, 0));
			idx[1] = idx[0] ^ 1;
			
			count = touchGetPointerCount(event);
			// Only the first two pointers are tracked while moving
			for (int i = 0; i < count && i < idx.length; ++i) {
				if (inIgnoreList(touchGetPointerId(event, i)) == false) {
					touchHandlePoint(idx[i], PHASE_MOVE, touchGetX(event, i), touchGetY(event, i), 0);
				}
			}
			
		} 
		else if (cmd == MotionEvent.ACTION_UP) {
			count = touchGetPointerCount(event);
			for (int i = 0; i < count; ++i) {
				if (inIgnoreList(touchGetPointerId(event, i)) == false) {
					touchHandlePoint(touchFind(touchGetX(event, i), touchGetY(event, i)), PHASE_RELEASE, 0, 0, 0);
				}
				else {
					removeFromIgnoreList(touchGetPointerId(event, i));
				}
			}
			
		} 
		else if (cmd == MotionEvent.ACTION_CANCEL) {
			
			// Releasing from the last row down means each touchRemove drops the end row and shifts
			// nothing still to be released.
			for (int i = m_touchCount - 1; i >= 0; --i) {
				touchHandlePoint(i, PHASE_RELEASE, 0, 0, 0);
			}
			
			m_pidsIgnoreCount = 0;
		}
		
		// Throttle the event stream on devices without multi-touch support
		if(!m_hasMultiTouch) {
			// Blocks the UI thread for up to 100 ms per event to slow the event stream.
			synchronized(m_touchThrottleLock) {
				try {
					m_touchThrottleLock.wait( 100);
				} catch (InterruptedException e) { }
			}			
		}
		
		return true;
	}
	
	/**
	 * Pairs beyond TOUCH_MAX are dropped silently.
	 */
	private void touchPoolAddPoint (int x, int y) {
		
		if (m_apIndex < TOUCH_MAX) {
			m_touchPoints[m_apIndex * 2 + 0] = x;
			m_touchPoints[m_apIndex * 2 + 1] = y;
			
			++m_apIndex;
		}
	}
	
	/**
	 * Resets the write index so the next add starts at pair 0; flags is not read.
	 */
	private void touchPoolSendPoints (int flags) {
		m_apIndex = 0;
	}
	
	private void touchHandlePoint (int index, int flags, int rx, int ry, int size) {
		
		// Subtracts the renderer offset, then scales by multiplying before dividing to keep
		// integer precision. With no offset and a 960-wide screen, rx 600 gives 600*480/960 = 300.
		int x = rx - mRenderer.m_screenoffx;
		int y = ry - mRenderer.m_screenoffy;
		x *= m_tScreenW;
		x /= mRenderer.m_screenx;
		y *= m_tScreenH;
		y /= mRenderer.m_screeny;
		
		// Points outside the virtual screen are dropped here, so a press there never takes a slot
		// and m_touchCount does not change. A release always goes through, as it is sent at 0,0.
		if (flags != PHASE_RELEASE && ((x < 0) || (y < 0) || y >= m_tScreenH || x >= m_tScreenW)) {
			return;
		}

		// Frame count stamps a press's start and limits moves to one per frame.
		int _frame_count = mRenderer.m_frameCount;

		switch (flags) {
		
			case PHASE_PRESS:
	            {
				// A fifth simultaneous press is dropped.
				if (m_touchCount < TOUCH_MAX) {
					final int pnt = m_touchCount;
                    
					m_touchPts[pnt][PNT_CX] = x;
					m_touchPts[pnt][PNT_CY] = y;
					m_touchPts[pnt][PNT_CX2] = x;
					m_touchPts[pnt][PNT_CY2] = y;
					// 16.16 fixed point, so x 300 is stored as 300<<16 = 19660800.
					m_touchPts[pnt][PNT_FCX] = x << 16;
					m_touchPts[pnt][PNT_FCY] = y << 16;
					m_touchPts[pnt][PNT_CT] = _frame_count;
					m_touchPts[pnt][PNT_SX] = x;
					m_touchPts[pnt][PNT_SY] = y;
					m_touchPts[pnt][PNT_ST] = _frame_count;
					m_touchPts[pnt][PNT_RAWX] = rx;
					m_touchPts[pnt][PNT_RAWY] = ry;
					
					m_touchPts[pnt][PNT_NOMOVE] = 0;
					
					// touchMakeId only hands out ids 0 and 1.
					m_touchPts[pnt][PNT_ID] = touchMakeId();

					// An old position of -1,-1 marks a fresh press.
					nativeProjectSetPress(m_touchPts[pnt][PNT_ID], m_touchPts[pnt][PNT_CX],
						m_touchPts[pnt][PNT_CY], -1, -1, m_touchPts[pnt][PNT_SX], m_touchPts[pnt][PNT_SY]);
					
					touchPoolAddPoint(m_touchPts[pnt][PNT_CX], m_touchPts[pnt][PNT_CY]);
					
					++m_touchCount;
				}
	            }
			break;
			
			case PHASE_MOVE:
	            {
                // Only one update per frame for each touch
				if ((_frame_count != m_touchPts[index][PNT_CT])) {
					
					int oldx = m_touchPts[index][PNT_CX];
					int oldy = m_touchPts[index][PNT_CY];

					m_touchPts[index][PNT_CT] = _frame_count;
					m_touchPts[index][PNT_RAWX] = rx;
					m_touchPts[index][PNT_RAWY] = ry;
					
					float fx, fy;
					
					if( m_touchFiltering )
					{
						fx = x - oldx;
						fy = y - oldy;
						// Squared step divided by NOMOVE+4 sets the blend weight, capped at 1. A
						// 1-pixel step after stillness (NOMOVE 16) gives 1/20, so the point moves
						// 5% toward the target. A 3-pixel step with NOMOVE 0 gives 9/4, capped at
						// 1, so it jumps fully.
						final float diff = ( fx * fx + fy * fy ) / ( m_touchPts[ index ][ PNT_NOMOVE ] + 4 );
						fx = (float)m_touchPts[ index ][ PNT_FCX ] / ( 1 << 16 );
						fy = (float)m_touchPts[ index ][ PNT_FCY ] / ( 1 << 16 );

						float cap = ( diff > 1.0f ) ? 1.0f : diff;
						fx = fx * ( 1 - cap ) + cap * x;
						fy = fy * ( 1 - cap ) + cap * y;
					}
					else
					{
						fx = x;
						fy = y;
					}
					// Storing as 16.16 and shifting right by 16 truncates the filtered value to
					// whole pixels while keeping the fraction for the next blend.
					m_touchPts[ index ][ PNT_FCX ] = (int)( fx * ( 1 << 16 ) );
					m_touchPts[ index ][ PNT_FCY ] = (int)( fy * ( 1 << 16 ) );
					
					m_touchPts[index][PNT_CX] = m_touchPts[index][PNT_FCX]>>16;
					m_touchPts[index][PNT_CY] = m_touchPts[index][PNT_FCY]>>16;

					// NOMOVE climbs in steps of 4 up to 16 while the position holds and falls back
					// toward 0 on change, so the filter damps harder after the finger rests.
					if( oldx == m_touchPts[index][PNT_CX] && oldy == m_touchPts[index][PNT_CY] )
					{
						if( m_touchPts[ index ][ PNT_NOMOVE ] < 16 )
							m_touchPts[ index ][ PNT_NOMOVE ] += 4;
					}
					else
					{
						if( m_touchPts[ index ][ PNT_NOMOVE ] > 0 )
							m_touchPts[ index ][ PNT_NOMOVE ] -= 4;
					}

					nativeProjectSetPress(m_touchPts[index][PNT_ID], m_touchPts[index][PNT_CX],
						m_touchPts[index][PNT_CY], oldx, oldy, m_touchPts[index][PNT_SX], m_touchPts[index][PNT_SY]);
					
					touchPoolAddPoint(m_touchPts[index][PNT_CX], m_touchPts[index][PNT_CY]);
                    }
                }
			break;
			
			case PHASE_RELEASE:
	            {
				// Release reports the row's last position, since releases arrive here with 0,0.
				nativeProjectReleasePress(m_touchPts[index][PNT_ID], m_touchPts[index][PNT_CX], m_touchPts[index][PNT_CY]);
					touchPoolAddPoint(m_touchPts[index][PNT_CX], m_touchPts[index][PNT_CY]);
					touchRemove(index);
	            }
			break;
			
			case PHASE_CANCEL:
			
				// Cancel only zeroes the count; rows are left as they were.
				m_touchCount = 0;
		
			break;
		}
	}
	
	/**
	 * Squared distance to the row's raw, unmapped position; touchFind needs only ordering, so no
	 * square root is taken.
	 */
	private int touchFindDistance (int index, int x, int y) {
		int xx = (x - m_touchPts[index][PNT_RAWX]);
		int yy = (y - m_touchPts[index][PNT_RAWY]);
		
		return ((xx * xx) + (yy * yy));
	}
	
	private int touchFindXDistance (int index, int x) {
		int xx = (x - m_touchPts[index][PNT_RAWX]);
		
		return ((xx * xx));
	}
	
	private boolean inIgnoreList ( int pid ) {
		
		for (int i = 0; i < m_pidsIgnoreCount; ++i) {
			if (m_pidsIgnore[i] == pid) {
				return true; 
			}
		}
		
		return false;
	}
	
	private boolean needToIgnore (int pid, int x, int y) {
		return false;
	}
	
	private void removeFromIgnoreList ( int pid ) {
		
		for (int i = 0; i < m_pidsIgnoreCount; ++i) {
			if (m_pidsIgnore[i] == pid) {
				for (int j = i; j < m_pidsIgnoreCount - 1; ++j) {
					m_pidsIgnore[j] = m_pidsIgnore[j + 1];
				}
				
				--m_pidsIgnoreCount;
				break;
			}
		}
	}

	/**
	 * With zero or one live touches this returns 0; ties keep the lower row.
	 */
	private int touchFind (int x, int y) {
		
		int		min_dist = touchFindDistance(0, x, y);
		int		index = 0;
		int		d;
		
		for (int i = 1; i < m_touchCount; ++i) {
			d = touchFindDistance(i, x, y);
			if (d < min_dist) {
				min_dist = d;
				index = i;
			}
		}
		
		return index;
	}
	
	/**
	 * Shifts later rows down over idx, leaving a stale copy past the new count.
	 */
	private void touchRemove (int idx) {
		
		if (m_touchCount > 0) {
			--m_touchCount;
			
			for (int i = idx; i < m_touchCount; ++i) {
				for (int j = 0; j < PNT_SIZE; ++j) {
					m_touchPts[i][j] = m_touchPts[i + 1][j];
				}
			}
		}
	}

	/**
	 * Gives a new touch whichever of 0 or 1 the first row lacks. One touch holding 0 gives 1,
	 * holding 1 gives 0, and two or more touches give 1.
	 */
	private int touchMakeId () {
	
		// Id 0 is free when there are no touches, or the only touch holds id 1
		if (m_touchCount == 0 || (m_touchCount == 1 && m_touchPts[0][PNT_ID] == 1)) {
			return 0;
		}
		
		return 1;
	}
	
	private int keyCodeToId ( int keyCode )
	{
		switch( keyCode )
		{
		case KeyEvent.KEYCODE_I: return KEY_ID_A;
		case KeyEvent.KEYCODE_O: return KEY_ID_B;
		case KeyEvent.KEYCODE_P: return KEY_ID_C;

		case KeyEvent.KEYCODE_BACK:
		// Both back and space count as the back key.
		case KeyEvent.KEYCODE_SPACE: return KEY_ID_BACK;
		case KeyEvent.KEYCODE_D: return KEY_ID_A_FLIP;
		case KeyEvent.KEYCODE_S: return KEY_ID_B_FLIP;
		case KeyEvent.KEYCODE_A: return KEY_ID_C_FLIP;

		case KeyEvent.KEYCODE_MENU: return KEY_ID_MENU;
		default:
			return -1;
		}
	}

	/**
	 * A positive total is stored only while nothing is pending; a non-positive total stores 0.
	 */
	public void getUpdatePoints(String currencyName, int pointTotal) {
		if (m_tapjoyPointsPending <= 0) {
			if (pointTotal > 0) {
				m_tapjoyPointsPending = pointTotal;
			} else {
				m_tapjoyPointsPending = 0;
			}
		}
	}

	public void getUpdatePointsFailed(String error) {
	}

	/**
	 * Sends the pending points to native code, clears them, then stores a positive total as the
	 * next pending amount.
	 */
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		nativeTapjoyUpdatePoints(m_tapjoyPointsPending);
		m_tapjoyPointsPending = 0;
		if (pointTotal > 0) {
			getUpdatePoints(currencyName, pointTotal);
		}
	}

	/**
	 * On failure the pending points are dropped without being sent.
	 */
	public void getSpendPointsResponseFailed(String error) {
		m_tapjoyPointsPending = 0;
	}

	/**
	 * Native entry points; a false result from nativeProjectKey for back makes onKeyDown move the
	 * task to the back.
	 */
	private static native boolean nativeProjectKey(int which, int down);
	private static native void nativeProjectOneTimeInit();
	private static native void nativeProjectSetAcceleration( float x, float y, float z );
	private static native void nativeProjectSetPress(int touchid, int curx, int cury, int oldx, int oldy, int startx, int starty);
	private static native void nativeProjectReleasePress(int touchid, int x, int y);
	private static native void nativeProjectTrackball( float x, float y );
	private static native void nativeTapjoyUpdatePoints( int points );
}

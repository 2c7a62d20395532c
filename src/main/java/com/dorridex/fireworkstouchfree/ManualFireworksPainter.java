/*
 * Animates fireworks by rasterising particles into an int ARGB buffer each frame and copying only
 * the touched rectangle onto the Canvas, over an optional centred background and a New Year ball
 * animation. A fixed pool of SingleSkyFirework objects moves from fireworksCache into
 * currentFireworks when launched by addFirework, addInstantFirework, auto-fire or touch trails
 * (updateTrail, popTrail), and a delayed timer task returns it through finishedFirework. paint
 * clears the buffer, resets the dirty bounds, calls update on every active firework (which moves,
 * explodes and draws its particle tree), then blits the dirty rectangle. init must run after the
 * size is known and before paint; deallocate sets closed and clears the rest on the shared timer.
 * Timer tasks and paint share the vectors, the buffer and the dirty bounds.
 */
package com.dorridex.fireworkstouchfree;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;

import com.dorridex.utils.SoundManager;
import com.dorridex.utils.Timer;
import com.dorridex.utils.TimerTask;
import com.dorridex.utils.graphics.GFX;
import com.dorridex.utils.graphics.PaintableArea;
import com.dorridex.utils.ui.controls.Dimensionable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class ManualFireworksPainter extends Dimensionable implements PaintableArea {
	
	/**
	 * With auto-fire on, true launches rockets from the bottom centre and false pops instant
	 * bursts at random points.
	 */
	private boolean showTrail = true;

	public void setShowTrail(boolean showTrail) {
		this.showTrail = showTrail;
	}

	/**
	 * Static and mutable: init rewrites most of these from the view size (MAX_FIREWORKS drops to 8
	 * on small screens), so every instance shares the last values set.
	 */
	private static int MAX_FIREWORKS = 10;
	private static int MAX_PARTICLES = 200;
	private static int MAX_PARTICLES_GEN2 = 22;
	private static int MAX_SPEED_PARTICLE = 2;
	private static int MAX_SPEED_PARTICLE_WITH_TRACE = 5;
	private static int MIN_THIKNESS = 6; 
	private static int MAX_SPEED_Y = 1;
	
	/**
	 * Idle pool: each launch method takes firstElement and moves it to currentFireworks;
	 * finishedFirework appends it back.
	 */
	private Vector<SingleSkyFirework> fireworksCache;
	private Vector<SingleSkyFirework> currentFireworks;
	/**
	 * Copy of currentFireworks refreshed after each change, with lastFirework as its used length;
	 * paint walks this array rather than the vector.
	 */
	private SingleSkyFirework[] currentFireworksArray;
	/**
	 * Fireworks currently following a finger, keyed by the touch id found in Main.TOUCH_INDEXES;
	 * popTrail removes the entry.
	 */
	private Hashtable<Integer, SingleSkyFirework> draggedFireworks;
	
	private boolean[][] stars;
	private boolean[][] circles;
	
	/**
	 * Row-major ARGB pixels of the view, indexed y*width+x and cleared at the start of each paint.
	 */
	private int[] rgbBuffer;
	
	private Bitmap snapshotRGB;
	
	private Bitmap bg=null;
	private Canvas currentCanvas;
	
	private int lastFirework;
	
	private Random rndGen = new Random(System.currentTimeMillis());
	
	private Timer timer;
	
	private TimerTask addFireworksTask=null;
	
	private boolean closed=true;

	/**
	 * Bounds of the pixels written this frame; paint sets the minimums near width and height and
	 * the maximums to 0 so the first write widens them, and drawParticle clamps them to 0..width
	 * and 0..height.
	 */
	private int dirtyRegionMinX;
	private int dirtyRegionMinY;
	private int dirtyRegionMaxX;
	private int dirtyRegionMaxY;
		
	/**
	 * Pending hide tasks kept so deallocate can cancel them; each task removes itself when it
	 * runs.
	 */
	private Vector<TimerTask> delayedTasks;

	/**
	 * Handshake for getSnapshot: the request is consumed by paint, which renders into snapshotRGB
	 * and then sets snapshotFinished.
	 */
	private boolean snapshotRequested=false;
	private boolean snapshotFinished=false;
	
	/**
	 * Count of numbered shape images at the start of the image list; random explosions pick shape
	 * indices from here upward.
	 */
	private static final int NEW_YEARS_PICTURES=10;
	private boolean paintBall=false;
	private Bitmap ballImg;
	private Bitmap ballPoleImg;
	private int ballX;
	private int ballY;
	private int poleX;
	private int poleY;
	private boolean autoFire;

	/**
	 * An auto-fire tick launches only when a random float exceeds this, so 0.5 fires about half
	 * the 300 ms ticks and higher values fire less.
	 */
	private float fireRate = 0.5f;
	
	private Bitmap[] circlesFlash;
	Paint multiplyColorPaint;
	
	/**
	 * Sine and cosine per whole degree, indexed 0..359 by explode.
	 */
	private float[] sin = new float[360];
	private float[] cos = new float[360];
	
	/**
	 * Lookup table distances[i][j] = sqrt(i*i + j*j) for 0..99; callers index it with absolute
	 * pixel offsets, so those offsets must stay under 100.
	 */
	private float[][] distances = new float[100][];
	
	/**
	 * Reallocates the pixel buffer for the current size and rescales the already stored background
	 * to the new width.
	 */
	public void reLayout() {
		rgbBuffer=null;
		// Dropping the old buffer reference first lets it be collected before the new full-size
		// array is allocated.
		System.gc();
		rgbBuffer=new int[width*height];
		for (int l=0;l<rgbBuffer.length;l++) {
			rgbBuffer[l]=0x000000;
		}
		
		setBackground(bg);
	}
	
	public Bitmap getBackground() {
		return this.bg;
	}
	
	/**
	 * Builds the lookup tables and turns each shape image into a list of particle offsets used by
	 * explode.
	 */
	public ManualFireworksPainter(AssetManager assetMgr) {
		timer=Timer.sharedTimer();

		for (int i=0;i<distances.length;i++) {
			distances[i]=new float[100];
			// The inner bound reuses distances.length, which matches the 100-entry rows allocated
			// just above.
			for (int j=0;j<distances.length;j++) {
				distances[i][j]=(float) Math.sqrt(i*i+j*j);
			}
		}
		
		for (int i=0;i<360;i++) {
			sin[i]=(float) Math.sin(Math.toRadians(i));
			cos[i]=(float) Math.cos(Math.toRadians(i));
		}
		
		multiplyColorPaint = new Paint();

		//init particle images
		String[] imgs=new String[]{"1.png","2.png","3.png","4.png","5.png","6.png","7.png","8.png","9.png","10.png",
				"lips.png","circle.png","heart.png","music.png","peace.png","question.png","smiley.png","star.png","sphere.png"};
		// For each image, up to 250 points of {x, y, distance from centre}, with the real count in
		// imagesPixelsNumParticles.
		imagesPixels=new float[imgs.length][][];
		imagesPixelsNumParticles = new int[imagesPixels.length];
		
		for (int i=0;i<imgs.length;i++) {
			InputStream is=null;
			try {
				is=assetMgr.open(imgs[i]);
				Bitmap img=BitmapFactory.decodeStream(is);
				int w=img.getWidth();
				int h=img.getHeight();

				int[] pixels=new int[w*h];
				img.getPixels(pixels, 0, w, 0, 0, w, h);

				int p=0;
				img.recycle();
				img=null;

				// An image with more than 250 qualifying pixels throws out of the loop below into
				// the catch, leaving its count at 0.
				imagesPixels[i]=new float[250][];
				for (int f=0;f<imagesPixels[i].length;f++) {
					imagesPixels[i][f] = new float[3];
				}

				for (int k=0;k<pixels.length;k++) {
					// Only pixels exactly opaque black become particles; every other colour is
					// ignored.
					if (pixels[k] == 0xFF000000) {
						// Offsets are measured from the image centre and divided by a quarter of
						// the size, so an edge pixel maps to about ±2; e.g. w=40 and column 30
						// gives (30-20)/10 = 1.0.
						imagesPixels[i][p][0]=((k % w) - w/2.0f)/(w/4.0f);
						// Dividing k by a float width gives the row plus column/w, so y carries
						// that fraction on top of the row.
						imagesPixels[i][p][1]=((k / (float) w) - h/2.0f)/(h/4.0f);

						// This radius is later doubled into each particle's speed, so far points
						// fly out faster and the shape keeps its proportions.
						imagesPixels[i][p][2]=(float) Math.sqrt(imagesPixels[i][p][1]*imagesPixels[i][p][1]+imagesPixels[i][p][0]*imagesPixels[i][p][0]);
						p++;
					}
				}
				imagesPixelsNumParticles[i] = p;
			} catch (Exception e) {
				// If loading fails, the count for this image stays 0, so an explosion using it
				// creates no particles.
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	
	/**
	 * Scales sizes to the screen, e.g. width 480 gives MIN_THIKNESS max(4,3)=4, MAX_SPEED_PARTICLE
	 * ceil(2.4)=3 and MAX_SPEED_PARTICLE_WITH_TRACE max(5,5)=5.
	 */
	public void init() {
		closed=false;
		MIN_THIKNESS = (int)Math.max(Math.ceil(width / 120f), 3);
		MAX_SPEED_PARTICLE = (int) Math.ceil(width / 200f);
		MAX_SPEED_PARTICLE_WITH_TRACE = Math.max((int) Math.ceil(width/100f), 5);
		MAX_SPEED_Y = (height < 480 ? 1 : 2);

		// Twelve flash textures with sides 12, 24 … 144 pixels, chosen by a growing flash size in
		// update.
		circlesFlash = new Bitmap[12];
		//draw circles textures
		for (int i=0;i<circlesFlash.length;i++) {
			// Despite the name, this is the side length of the square texture; iRadius below is
			// half of it.
			int radius = (i+1) * 12;

			int[] pixels = new int[radius*radius];
			int cx=radius/2;
			float halfRadius=radius/2.0f;
			int iRadius = (int)Math.floor(radius/2.0);

			int radiusTimesRadius = iRadius * iRadius;

			for (int y = -iRadius ; y < -iRadius + radius ; y++) {
				int rowoffset;
				int absY = Math.abs(y);
				
				rowoffset = (y + cx) * radius;

				// Half-width of the disc on this row, so only pixels inside the circle get
				// written.
				int W = (int)Math.sqrt(radiusTimesRadius - (absY*absY));
				
				for (int x= -W ; x <= W ; x++) {
					float distanceFromCenter = distances[Math.abs(x)][absY];
					// Alpha runs from 128 at the centre down to 0 at the rim; e.g. side 12
					// (halfRadius 6) and distance 3 gives 128*0.5 = 64.
					int alpha = (int)(128.0f * (1.0f - distanceFromCenter / halfRadius)) << 24;
					int color = 0x00ffffff; //white, alpha fades towards the edge
					int position = x + cx + rowoffset;
					// Skips any computed index past the end of the array.
					if (position < pixels.length)
						pixels[position] = alpha | color;
				}
			}
			circlesFlash[i] = Bitmap.createBitmap(pixels, radius, radius, Bitmap.Config.ARGB_8888);
		}
				
		if (width*height <= 320 * 480) {
			MAX_FIREWORKS=8;
		}

		// Each list is sized to the pool; the array gets four times the room.
		delayedTasks = new Vector<TimerTask>(MAX_FIREWORKS);
		fireworksCache = new Vector<SingleSkyFirework>(MAX_FIREWORKS);
		for (int i = 0 ; i < MAX_FIREWORKS ; i++) {
			fireworksCache.addElement(new SingleSkyFirework());
		}
		currentFireworks = new Vector<SingleSkyFirework>(MAX_FIREWORKS);
		currentFireworksArray = new SingleSkyFirework[MAX_FIREWORKS * 4];
		draggedFireworks = new Hashtable<Integer, SingleSkyFirework>();
		lastFirework=0;

		rgbBuffer=null;
		System.gc();
		rgbBuffer=new int[width*height];
		snapshotRGB = null;
		for (int l=0;l<rgbBuffer.length;l++) {
			rgbBuffer[l]=0x000000;
		}
	}
	
	public void setFireRate(float fireRate) {
		this.fireRate = fireRate;
	}
	
	/**
	 * Scales uniformly by the width ratio when the image is larger in either dimension or smaller
	 * in both, so height may end up above or below the view's; paint centres the result. E.g.
	 * 960x1600 into 480x800 scales by 0.5.
	 */
	public void setBackground(Bitmap bg) {
		if (bg == null) {
			this.bg=null;
			return;
		}
		
		Matrix m = new Matrix();
		boolean isBigger = bg.getHeight() > this.height || bg.getWidth() > this.width;
		boolean isSmaller = bg.getHeight() < this.height && bg.getWidth() < this.width;
		if (isBigger || isSmaller) {
			float scaleX = (float)width / bg.getWidth();
			m.setScale(scaleX, scaleX);
		}
		this.bg = Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(), m, true);
	}
	
	/**
	 * Runs a countdown: auto-fire stops, a ball slides down a pole while ten shape bursts pop at
	 * one spot, then a finale fills the pool and the earlier auto-fire setting returns.
	 */
	public void startNewYearsMode() {
		// Ignored while a countdown is already running.
		if (paintBall) {
			return;
		}
		if (addFireworksTask != null) {
			addFireworksTask.cancel();
			addFireworksTask=null;
		}
		Main.instance.autoFireChanged(false);
		
		ballImg = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.balloff);
		ballPoleImg = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.pole);
		
		ballX = (getWidth()-ballImg.getWidth())/2;
		ballY = getY() + (getHeight()-ballImg.getHeight())/2;
		
		poleX = (getWidth()-ballPoleImg.getWidth())/2;
		poleY = ballY;
		paintBall=true;
		
		timer.scheduleTask(new TimerTask( 0 , true , 100) {
			// Starts at the last numbered image and counts down; with count%10 firing on ticks 0,
			// 10 … 90 of a 100 ms task, images 9 to 0 pop one second apart.
			byte num = NEW_YEARS_PICTURES-1;
			int x = getWidth()/2;
			int y = getY()+getHeight()*2/7;
			
			int count=0;
			// Gap from the ball's bottom to the view's bottom; each tick moves the ball a
			// hundredth of it, e.g. a 500 px gap moves 5 px per tick, clamped so the ball never
			// passes the bottom.
			int distance = getY() + getHeight() - (ballImg.getHeight()+ballY);
			public void run() {
				if (count % 10 == 0) {
					addInstantFirework(x,y,num--);
				}
				ballY += Math.round(distance/100f);
				ballY=Math.min(ballY,getY() + getHeight() - ballImg.getHeight());
				count++;

				// After the burst for image 0, num is -1, so this tick ends the countdown and
				// schedules the finale.
				if (num < 0) {
					cancel();
					// First run, 1 s later, swaps to the lit ball and fires the finale; the second
					// run, 3 s after that, hides the ball and restores auto-fire from the saved
					// autoFire field.
					timer.scheduleTask(new TimerTask( 1000 , true , 3000) {
						boolean secondRun = false;
						public void run() {
							if (!secondRun) {
								ballImg = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.ballon);
								secondRun=true;
								// A third of the pool launches as rockets in the middle half, and
								// the rest pop instantly with shape index 10 across the central
								// three quarters; launches stop early once the pool is empty.
								for (int i = 0 ; i < MAX_FIREWORKS / 3 ; i++) {
									int minX = getX() + getWidth()/4;
									int maxX = getX() + getWidth()*3/4;
									int x = rndGen.nextInt(maxX - minX) + minX;
									int minY = getY();
									int maxY = getY() + getHeight()*2/3;
									int y = rndGen.nextInt(maxY - minY) + minY;
									addFirework(x, y);
								}
								for (int i = MAX_FIREWORKS / 3 ; i < MAX_FIREWORKS ; i++) {
									int minX = getX() + getWidth()/8;
									int maxX = getX() + getWidth()*7/8;
									int x = rndGen.nextInt(maxX - minX) + minX;
									int minY = getY();
									int maxY = getY() + getHeight()*2/3;
									int y = rndGen.nextInt(maxY - minY) + minY;
									addInstantFirework(x, y, (byte)10);
								}
							} else {
								paintBall = false;
								ballImg = null;
								ballPoleImg=null;
								setAutoFire(autoFire);
								Main.instance.autoFireChanged(autoFire);
								cancel();
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Pops a firework in place: popAt sets topY one pixel below y, so its next update already
	 * satisfies y < topY and explodes it. A type of -1 keeps the random shape choice, and an empty
	 * pool makes this a no-op.
	 */
	public void addInstantFirework(int x,int y,byte explosionType) {
		if (fireworksCache.size()==0) return;
		SingleSkyFirework f=fireworksCache.firstElement();
		f.popAt(x,y);
		
		if (explosionType != -1) {
			f.setExplosionType(explosionType);
		}
		
		currentFireworks.addElement(f);
		fireworksCache.removeElementAt(0);
		currentFireworks.copyInto(currentFireworksArray);
		lastFirework = currentFireworks.size();
	}
	
	public void addInstantFirework(int x,int y) {
		addInstantFirework(x,y,(byte) -1);
	}
	
	/**
	 * Launches a rocket from the bottom edge at x toward a random height.
	 */
	public void addFirework(int x,int y,byte explosionType) {
		if (fireworksCache.size()==0) return;
		SingleSkyFirework f=fireworksCache.firstElement();
		f.reset(x,y);
		// Forces the horizontal drift away from the centre, e.g. centre 240 and x 300 gives
		// +|deltaX|; exactly at the centre the random sign stays.
		if (Math.abs(x - (getX()+getWidth()/2)) != 0) {
			f.deltaX = Math.abs(f.deltaX) * (x - (getX()+getWidth()/2)) / (Math.abs(x - (getX()+getWidth()/2)));
		}
		if (explosionType != -1) {
			f.setExplosionType(explosionType);
		}
		
		currentFireworks.addElement(f);
		fireworksCache.removeElementAt(0);
		currentFireworks.copyInto(currentFireworksArray);
		lastFirework = currentFireworks.size();
		
		// Draws 1..2N for N launch sounds and plays one only when the draw is at most N, so about
		// half the launches are heard.
		int chance=rndGen.nextInt(Main.LAUNCHES.length * 2) + 1;
		if (chance <= Main.LAUNCHES.length) {
			SoundManager.get().playSound("launch"+chance);
		}
	}
	
	public void addFirework(int x,int y) {
		addFirework(x, y, (byte) -1);
	}
	
	/**
	 * Creates a finger trail: trace drawing on, no explosion, no acceleration and zero velocity,
	 * so update only records and draws points where the finger puts it.
	 */
	private void startTrail(int x,int y,int id) {
		if (fireworksCache.size()==0) return;
		SingleSkyFirework f=fireworksCache.firstElement();
		currentFireworks.addElement(f);
		draggedFireworks.put(id,f);
		fireworksCache.removeElementAt(0);
		currentFireworks.copyInto(currentFireworksArray);
		lastFirework = currentFireworks.size();
		// Reset runs after the vector and table insertions and overwrites the position, so x and y
		// are assigned after it.
		f.reset();
		f.x=x;
		f.y=y;
		f.setTrace(true);

		f.setDisolveEffect(rndGen.nextFloat()>0.5f);
		f.setShouldExplode(false);
		f.setShouldAccelerate(false);
		f.deltaX=0;
		f.deltaY=0;
	}
	
	/**
	 * Finds the touch id stored under the key "x,y"; if the lookup throws, id stays 0. The y
	 * coordinate is made view-local before moving or creating the trail.
	 */
	public void updateTrail(int x,int y) {
		int id = 0;
		try {
			synchronized(Main.TOUCH_INDEXES) {
				id = Main.TOUCH_INDEXES.get(x+","+y);
			}
		} catch (Exception e) {
			Log.e("stavinfo","couldn't find touch index");
		}
		SingleSkyFirework f = draggedFireworks.get(id);
		int yy=y-this.y;
		if (f != null) {
			f.x=x;
			f.y=yy;
		} else {
			startTrail(x, yy, id);
		}
	}
	
	/**
	 * Releases a trail: the firework may now accelerate and explode, with topY just below the raw
	 * touch y. Returns false when no trail exists for the id and true when the id lookup fails.
	 */
	public boolean popTrail(int x,int y) {
		int id = 0;
		try {
			id = Main.TOUCH_INDEXES.get(x+","+y);
		} catch (Exception e) {
			System.out.println();
			return true;
		}
		SingleSkyFirework f = draggedFireworks.get(id);
		if (f == null)
			return false;
		f.setShouldExplode(true);
		f.setShouldAccelerate(true);
		draggedFireworks.remove(id);
		// The firework's own y is view-local and so not above the raw y when the view top is at or
		// below 0, which makes y < topY hold and the burst happen on the next update.
		f.topY=(short) (y+1);
		return true;
	}
	
	/**
	 * Replaces any running auto-fire task; when set, a new one ticks every 300 ms.
	 */
	public void setAutoFire(boolean set) {
		this.autoFire=set;
		if (addFireworksTask != null) {
			addFireworksTask.cancel();
			addFireworksTask=null;
		}
		if (set) {
			addFireworksTask = new TimerTask(300 , true , 300) {
				public void run() {
					if (rndGen.nextFloat()>fireRate) {
						if (fireworksCache.size()==0) return;
						// Target height falls between one sixth and one half of the view height
						// below its top.
						short y=(short) (getY()+getHeight()/6+(getHeight()/3)*rndGen.nextFloat());
						
						if (showTrail) {
							short x=(short)(getX()+getWidth()/2);
							addFirework(x,y);
						} else {
							short x=(short)(getX()+getWidth()/6+(getWidth()*4/6)*rndGen.nextFloat());
							addInstantFirework(x,y);
						}
					}
				}
			};
			timer.scheduleTask(addFireworksTask);
		}
	}
	
	/**
	 * A recursive particle tree: a generation-0 rocket holds 200 generation-1 particles, the first
	 * 23 of which keep 22 generation-2 particles; generation 2 has none. Children serve as
	 * explosion particles or stored trail points.
	 */
	private class SingleSkyFirework {
		
		private short numParticles;
		private SingleSkyFirework[] particles;
		private float x,y;
		private float deltaX,deltaY;
		private short topY;
		private int color;
		private byte thikness;
		private float gravity;
		
		/**
		 * Packed flags: 0x80 exploded, 0x40 trace, 0x20 should explode, 0x10 should accelerate,
		 * 0x08 flash, 0x04 dissolve, 0x02 glitter, 0x01 glitter drawn; generation is read from the
		 * low two bits.
		 */
		private byte options;
		private boolean isExploded() {
			return ((options & 0x80) >> 7) != 0;
		}
		
		private void setExploded(boolean n) {
			options = (byte) ((options & 0x7F) | (n ? 0x80 : 0x00));
		}
		
		private boolean isTrace() {
			return ((options & 0x40) >> 6) !=0;
		}
		private void setTrace(boolean n) {
			options = (byte) ((options & 0xBF) | (n ? 0x40 : 0x00));
		}
		
		private boolean isShouldExplode() {
			return ((options & 0x20) >> 5) !=0;
		}
		private void setShouldExplode(boolean n) {
			options = (byte) ((options & 0xDF) | (n ? 0x20 : 0x00));
		}
		
		private boolean isShouldAccelerate() {
			return ((options & 0x10) >> 4) !=0;
		}
		private void setShouldAccelerate(boolean n) {
			options = (byte) ((options & 0xEF) | (n ? 0x10 : 0x00));
		}
		
		private boolean isDrawFlash() {
			return ((options & 0x08) >> 3) !=0;
		}
		private void setDrawFlash(boolean n) {
			options = (byte) ((options & 0xF7) | (n ? 0x08 : 0x00));
		}
		
		private boolean isDisolveEffect() {
			return ((options & 0x04) >> 2) !=0;
		}
		private void setDisolveEffect(boolean n) {
			options = (byte) ((options & 0xFB) | (n ? 0x04 : 0x00));
		}
		
		private boolean isGlitterEffect() {
			return ((options & 0x02) >> 1) !=0;
		}
		private void setGlitterEffect(boolean n) {
			options = (byte) ((options & 0xFD) | (n ? 0x02 : 0x00));
		}
		
		private boolean isGlitterEffectDrawn() {
			return (options & 0x01) !=0;
		}
		private void setGlitterEffectDrawn(boolean n) {
			options = (byte) ((options & 0xFE) | (n ? 0x01 : 0x00));
		}
		
		private byte getGeneration() {
			return (byte) (options & 0x03);
		}
		
		private void setGeneration(byte g) {
			options = (byte) ((options & 0xFC) | g);
		}
		
		private byte predefinedExplosionType;
		private byte explosionImageType;
		
		private static final int MAX_SPEED_X = 8;
		
		public SingleSkyFirework() {
			this(0);
			// Pool entries are rockets, so they turn explosion and acceleration back on after the
			// private constructor cleared them.
			setShouldExplode(true);
			setShouldAccelerate(true);
		}
		
		private SingleSkyFirework(int generation) {
			setGeneration((byte) generation);
			if (generation >= 2) {
				return;
			}
			if (getGeneration() == 0)
				particles = new SingleSkyFirework[MAX_PARTICLES];
			else
				particles = new SingleSkyFirework[MAX_PARTICLES_GEN2];
			
			for (int i=0;i<particles.length;i++) {
				particles[i] = new SingleSkyFirework(generation + 1);
				
				// Only indices 0..22 keep their own children, which is enough for the 22 secondary
				// explosions and the 22-point trail.
				if (i > MAX_PARTICLES_GEN2) {
					particles[i].particles = null;
				}
			}
			setShouldExplode(false);
			setShouldAccelerate(false);
			setDrawFlash(false);
			predefinedExplosionType = -1;
		}
		
		public void popAt(int x,int y) {
			reset();
			this.x=x;
			this.y=y;
			topY=(short) (y+1);
		}
		
		/**
		 * Resets to a fresh rocket at the bottom edge: random hue, saturation 0.8-1.0, lightness
		 * 0.4-0.9, drift in [-4, 4) and an upward start of -1. Two in three rockets draw a trace,
		 * with thickness MIN_THIKNESS to MIN_THIKNESS+3; the rest get 4.
		 */
		public void reset(float x,int topY) {
			predefinedExplosionType = -1;
			explosionImageType = -1;
			gravity = 0;
			setDisolveEffect(rndGen.nextFloat()>0.5f);
			setDrawFlash(false);
			
			numParticles=0;
			
			setExploded(false);
			color = GFX.HSL_TO_RGB(rndGen.nextFloat(), (rndGen.nextFloat()/5f) + 0.8f, rndGen.nextFloat()/2+0.4f);
					
			this.x=x;
			this.y=getY()+getHeight();
			deltaX=(float)(rndGen.nextFloat()-0.5)*MAX_SPEED_X;
			deltaY=-1;
			this.topY=(short) topY;
			setTrace(rndGen.nextInt(3) > 1 ? false : true);
			if (isTrace()) {
				thikness=(byte) (rndGen.nextInt(4)+MIN_THIKNESS); 
			} else {
				thikness=4;
			}
		}
		
		/**
		 * Launches from the horizontal centre toward a random height between one sixth and one
		 * half of the view.
		 */
		public void reset() {
			short topy = (short) (getY()+getHeight()/6+(getHeight()/3) * rndGen.nextFloat());
			int x=getX() + getWidth()/2;
			reset(x,topy);
		}
		
		public void setExplosionType(byte type) {
			predefinedExplosionType = type;
		}
		
		/**
		 * Stamps a disc of diameter size centred on (x, y) into rgbBuffer, clipping per pixel and
		 * widening the dirty bounds. One random draw per call picks the shading for the whole
		 * disc.
		 */
		private void drawParticle(int x,int y,int size,int color,double[] colorHSL,boolean applyDisolveEffect,boolean limitSize) {
			double halfSize = size/2.0f;
			int iRadius = Math.max(1,(int)Math.floor(halfSize));
			
			int square = (iRadius * iRadius);
			int negativeRadius = iRadius * - 1;
			// Rows span -iRadius up to but not including -iRadius+size, e.g. size 5 gives rows
			// -2..2 and size 4 gives -2..1.
			int positiveRadius = negativeRadius + size;
			
			dirtyRegionMinX = Math.max(Math.min(dirtyRegionMinX, x + negativeRadius), 0);
			dirtyRegionMaxX = Math.min(Math.max(dirtyRegionMaxX, x + positiveRadius), width);
			dirtyRegionMinY = Math.max(Math.min(dirtyRegionMinY, y + negativeRadius), 0);
			dirtyRegionMaxY = Math.min(Math.max(dirtyRegionMaxY, y + positiveRadius), height);

			float randomTrailColor = rndGen.nextFloat();
			double[] currentColor = GFX.RGB_TO_HSL(color);
			
			for (int i = negativeRadius ; i < positiveRadius ; i++) {
				int rowoffset;
				int absI = Math.abs(i);
				int rowY = y+i;
				
				rowoffset = (rowY * getWidth());

				int W = (int)Math.sqrt(square - (absI*absI));
				
				for (int j= -W ; j <= W ; j++) {
					int rowX = x+j;
					int position = rowX + rowoffset;

					if (rowY >= height || rowY < 0 || rowX >= width || rowX < 0)
						continue;
					
					int addColor;

					// Offsets index the distance table, so size must stay under about 200.
					double distanceFromCenter = distances[Math.abs(j)][absI];
					double distFromCenter = distanceFromCenter / halfSize;
					
					// Dissolve drops a pixel with probability equal to its relative distance,
					// leaving a solid centre and a sparse rim.
					if (applyDisolveEffect && rndGen.nextFloat() < distFromCenter)
						continue;
					
					// Trail draws under 0.5 use the flat colour; draws of 0.7 or more brighten
					// toward the centre with alpha from 255 down to about half; the rest keep the
					// colour with alpha 255 at the centre down to 102 at the rim, e.g. 178 halfway
					// out.
					if (limitSize && randomTrailColor < 0.5f) {
						addColor = color;
					} else if (randomTrailColor >= 0.7f) {
						double lightness = Math.min(currentColor[2] + (1.0 - distFromCenter) / 2, 1.0) - 0.05;
						addColor = GFX.HSL_TO_RGB(currentColor[0], currentColor[1], lightness);
						int alpha = (int)(255-(distFromCenter/2) * 255) << 24;
						addColor = addColor & (alpha | 0x00FFFFFF);
					} else {
						int alpha = (int)((1-distFromCenter) * 153.0 + 102.0) << 24;
						addColor = color & (alpha | 0x00FFFFFF);
					}
					
					// Overwrites the pixel instead of blending, so later stamps in the same frame
					// win.
					rgbBuffer[position] = addColor;
				}
			}
		}
		
		/**
		 * Turns this firework into moving particles: 22 for trace or secondary bursts, 200
		 * otherwise, or the point count of a chosen shape. The sound plays 20 ms later on the
		 * timer.
		 */
		private void explode(boolean isTraceExplosion,boolean isTraceSecondExpl) {
			if (isTraceExplosion || isTraceSecondExpl) {
				numParticles=(short) MAX_PARTICLES_GEN2;
			} else {
				numParticles=(short) MAX_PARTICLES;
			}

			timer.scheduleTask(new TimerTask(20) { 
				public void run() {
					if (!isTraceSecondExpl) {
						int chance=rndGen.nextInt(Main.EXPLOSIONS.length) + 1;
						SoundManager.get().playSound("explosion"+chance);
					} else {
						int chance=rndGen.nextInt(Main.SEC_EXPLOSIONS.length) + 1;
						SoundManager.get().playSound("explosion_secondary"+chance);
					}
				}
			});
			
			int baseR = (color & 0x00FF0000) >> 16;
			int baseG = (color & 0x0000FF00) >> 8;
			int baseB = (color & 0x000000FF);
			
			explosionImageType = predefinedExplosionType;
			
			// With no preset, a primary non-trace burst draws an index 10..31, and only those that
			// exist in the image list keep a shape; e.g. 25 falls back to -1, a random round
			// burst.
			if (explosionImageType == -1) { //don't choose image if we have predefined
				if ((!isTraceExplosion) && (!isTraceSecondExpl)) {
					explosionImageType = (byte) rndGen.nextInt(22);
					explosionImageType = (byte) (explosionImageType + NEW_YEARS_PICTURES);
				}
				
				if (explosionImageType >= imagesPixels.length) { //excess images
					explosionImageType = -1;
				}
			}
			
			if (!isTraceSecondExpl) {
				// Only primary bursts may flash, half the time, and never for shapes.
				setDrawFlash(rndGen.nextFloat() >= 0.5f && explosionImageType == -1);
			}
			
			if (!isTraceExplosion || isTraceSecondExpl) {
				thikness=1;
			}
			
			// Secondary bursts cap particle speed at 1 so they stay small.
			int speedLimit = isTraceSecondExpl ? 1 : MAX_SPEED_PARTICLE;
			
			setDisolveEffect(rndGen.nextFloat()>0.5f);

			// Half of the trace rockets with round bursts give their thick particles gravity.
			if (isTrace() && rndGen.nextFloat() > 0.5f && explosionImageType == -1) {
				gravity=0.9f;
			}
			
			if (explosionImageType != -1) {
				numParticles = (short) imagesPixelsNumParticles[explosionImageType];
			}
			
			// Weighted pick for shape particles: thickness 1 and 2 three chances each, 3 two, 4
			// one.
			byte[] randomThicknesses = new byte[]{1,1,1,2,2,2,3,3,4};
			
			boolean glitterFx = rndGen.nextFloat()>0.5f;
			for (int i=0;i<numParticles;i++) {
				particles[i].setTrace(isTraceExplosion && !isTraceSecondExpl && explosionImageType == -1);
				particles[i].numParticles=0;
				if (explosionImageType != -1) {
					particles[i].x = x + imagesPixels[explosionImageType][i][0];
					particles[i].y = y + imagesPixels[explosionImageType][i][1];
				} else {
					particles[i].x=x;
					particles[i].y=y;
				}
				particles[i].gravity = 0.0f;
				
				particles[i].setGlitterEffect(glitterFx);
				particles[i].setGlitterEffectDrawn(rndGen.nextFloat() > 0.5f);
				
				// The colour walks by up to ±16 per channel from one particle to the next and is
				// clamped to 30..255, so neighbours shade gradually.
				baseR = (int) (baseR + (rndGen.nextFloat() *32f - 16f));
				baseG = (int) (baseG + (rndGen.nextFloat() *32f - 16f));
				baseB = (int) (baseB + (rndGen.nextFloat() *32f - 16f));
				
				baseR = Math.max(Math.min(baseR, 255), 30);
				baseG = Math.max(Math.min(baseG, 255), 30);
				baseB = Math.max(Math.min(baseB, 255), 30);
				
				particles[i].color = 0xFF000000 | (baseR << 16) | (baseG << 8) | baseB; 

				int angle;
				
				if (explosionImageType != -1) {
					// atan gives -90..90, so points with negative x add 180 and negative results
					// wrap by 360, keeping the index in 0..359; e.g. (-1, 1) gives -45+180 = 135.
					angle = (int)Math.toDegrees(Math.atan(imagesPixels[explosionImageType][i][1] / imagesPixels[explosionImageType][i][0]));
					if (imagesPixels[explosionImageType][i][0] < 0) {
						angle += 180;
					}
					if (angle < 0) {
						angle += 360;
					}
				} else {
					angle = rndGen.nextInt(360);
				}
				
				float angleCos = cos[angle];
				float angleSin = sin[angle];
				
				float speed;

				if (thikness == 1 || explosionImageType != -1) {
					if (explosionImageType != -1) {
						particles[i].thikness = randomThicknesses[rndGen.nextInt(randomThicknesses.length)]; //shiney
					} else {
						particles[i].thikness = 1;
					}
					
					if (explosionImageType != -1) {
						// Speed is twice the point's distance from the image centre, so every
						// point moves outward in proportion and the shape grows without
						// distorting.
						speed = imagesPixels[explosionImageType][i][2] * 2;
					} else {
						speed = rndGen.nextFloat() * speedLimit + 0.1f;
					}
				} else {
					// Thick trace particles inherit this firework's gravity and dissolve setting
					// and fly faster than thin ones.
					particles[i].gravity = gravity;
					particles[i].setDisolveEffect(this.isDisolveEffect());
					particles[i].thikness = (byte) Math.max(thikness, 2);
					speed = rndGen.nextFloat() * MAX_SPEED_PARTICLE_WITH_TRACE + 0.3f;
				}
				
				float deltaX = angleCos * speed;
				float deltaY = angleSin * speed;
				
				particles[i].deltaX=deltaX;
				particles[i].deltaY=deltaY;
			}
			// From now on update moves and draws the particles instead of the rocket.
			setExploded(true);
		}
		
		/**
		 * Called once per frame for each active firework and recursively for the particles of
		 * exploded ones; screen y grows downward, so negative deltaY means rising.
		 */
		public void update() {
			if (!isExploded()) {
				
				if (isShouldAccelerate()) {
					// Accelerating rockets gain MAX_SPEED_Y of upward speed every frame.
					deltaY-=MAX_SPEED_Y;
				}
								
				x+=deltaX;
				y+=deltaY;

				// Gravity only acts while moving up faster than 0.3 px per frame and grows 3% each
				// frame.
				if (deltaY < -0.3) {
					y=y+gravity;
					gravity = (float) (gravity*1.03);
				}
				
				if (isShouldExplode() && y<topY) {
					boolean isTraceExplosion = rndGen.nextInt(2) == 0;
					boolean isTraceSecondExpl = false;
					explode(isTraceExplosion,isTraceSecondExpl);
					SingleSkyFirework instance = this;
					// After about 2 s the firework returns to the pool; one round burst in three
					// first fires secondary bursts from its first 22 particles and returns 1.6 s
					// later.
					TimerTask hideDelay = new TimerTask(isTraceExplosion ? 2100 : 2000)   {
						public void run() {
							if (rndGen.nextInt(3) == 0 && instance.explosionImageType == -1) {//have chance that after first fadeout will be new explosion 
								instance.numParticles = (short) MAX_PARTICLES_GEN2;
								for (int i=0;i<instance.numParticles;i++) {
									if (instance.particles[i] != null) {
										instance.particles[i].explode(false,true);
									}
								}
								final TimerTask hideDelay2 = new TimerTask(1600) {
									public void run() {
										for (int i=0;i<MAX_PARTICLES_GEN2;i++) {
											if (instance.particles[i] != null) {
												// Clears each particle's trail and explosion state
												// before the firework goes back to the pool.
												instance.particles[i].reset();
											}
										}
										finishedFirework(instance);
										delayedTasks.removeElement(this);
									}
								};
								delayedTasks.addElement(hideDelay2);
								timer.scheduleTask(hideDelay2);
							
							} else {
								finishedFirework(instance);
								delayedTasks.removeElement(this);
							}
					}};
					delayedTasks.addElement(hideDelay);
					timer.scheduleTask(hideDelay);
				} else {
					
					// Trace mode keeps the last 22 positions in the particle array as a queue;
					// when full, entries shift down one so the oldest drops off.
					if (isTrace()) {
						
						double[] treeColor = GFX.RGB_TO_HSL(color);

						if (numParticles < MAX_PARTICLES_GEN2) {
							particles[numParticles].x=x;
							particles[numParticles].y=y;
							particles[numParticles].color = color;
							particles[numParticles].thikness=(byte) (thikness - 1);
							
							// Without dissolve, every third new point thins all earlier points by
							// 1, down to 1, tapering the trail.
							if (!isDisolveEffect() && numParticles > 0 && numParticles % 3 == 0) {
								for (int i=0;i<numParticles;i++) {
									particles[i].thikness=(byte) Math.max(particles[i].thikness-1,1);
								}
							}
							numParticles++;
						} else {
							for (int i=0; i < MAX_PARTICLES_GEN2 - 1;i++) {
								particles[i].x=particles[i+1].x;
								particles[i].y=particles[i+1].y;
								particles[i].color=particles[i+1].color;
							}
							numParticles--;
							particles[numParticles].x=x;
							particles[numParticles].y=y;
							particles[numParticles].color = color;
							particles[numParticles].thikness=(byte) (thikness - 1);
							numParticles++;
						}
						
						// x0/y0 hold the position where the trail was last drawn
						int x0 = (int)x;
						int y0 = (int)y;
						
						// Minimum spacing between stamps along the trail: the full thickness with
						// dissolve, half without, e.g. 7 gives 7 or 4.
						int distanceMin = (int) Math.ceil(particles[numParticles-1].thikness / (isDisolveEffect() ? 1.0f : 2.0f));
						
						// The head is stamped one pixel thicker than the stored point.
						drawParticle(x0,y0,particles[numParticles-1].thikness+1,particles[numParticles-1].color,null,false,true);
						
						int curX = x0;
						int curY = y0;
						
						// Walks from the newest point to the oldest, fading each point's alpha by
						// 20 per frame and stopping at the first that reaches 10 or less; a point
						// starting at 255 lasts 12 frames.
						for (int i=numParticles-1;i>=0;i--) {
							int alpha = (particles[i].color & 0xFF000000) >>> 24;
							particles[i].color=particles[i].color & 0x00FFFFFF;
							
							alpha = Math.max(0,alpha-20);

							if (alpha <= 10)
								break;
							
							particles[i].color = particles[i].color | (alpha << 24);

							int dx =Math.abs((int)particles[i].x - curX);
							int dy =Math.abs((int)particles[i].y - curY);
							int sx = (curX < (int)particles[i].x) ? 1 : -1;
							int sy = (curY < (int)particles[i].y) ? 1 : -1;
							// Bresenham walk from the cursor to the next stored point, stamping
							// wherever the cursor is far enough from the last stamp; the distance
							// table needs those gaps under 100 pixels.
							int err = dx-dy;

							// walk the line towards the particle, drawing only when far enough from the last drawn point
							while (true) {
								int x1 = Math.abs(x0 - curX);
								int y1 = Math.abs(y0 - curY);
								if (distances[x1][y1] >= distanceMin) {
									drawParticle(curX,curY,particles[i].thikness,particles[i].color,treeColor,isDisolveEffect(),true);
									x0 = curX;
									y0 = curY;
								}

								if (curX == (int)particles[i].x && curY == (int)particles[i].y) break;
								int e2 = 2*err;
								if (e2 > -dy) { err -= dy; curX += sx; }
								if (e2 <  dx) { err += dx; curY += sy; }
							}
						}
					}
					
					// A particle with both glitter bits set skips drawing this frame and clears
					// the drawn bit.
					if (!isGlitterEffect() || !isGlitterEffectDrawn()) {
						if (thikness == 1) {
							int yy = (int)y;
							int xx = (int)x;

							if (yy < height && yy >= 0 && xx < width && xx >= 0) {
								dirtyRegionMaxX = Math.max(dirtyRegionMaxX, xx);
								dirtyRegionMaxY = Math.max(dirtyRegionMaxY, yy);
								dirtyRegionMinX = Math.min(dirtyRegionMinX, xx);
								dirtyRegionMinY = Math.min(dirtyRegionMinY, yy);
								// Thin particles plot one pixel, and their alpha then fades by 4
								// per frame.
								rgbBuffer[yy * ManualFireworksPainter.this.width + xx] = color;
								
								int alpha = (color & 0xFF000000) >>> 24;
								color = color & 0x00FFFFFF;

								alpha = Math.max(0,alpha-4);
								
								color = color | (alpha << 24);
							}
						} else {
							drawParticle((int)x,(int)y,thikness,color,null,false,false);
						}
					} else {
						setGlitterEffectDrawn(false);
					}
				}
			} else {
				// A flash grows by 10 per frame until thickness passes 110, then fades by 20 alpha
				// per frame; min(thickness, 100)/10 picks texture 0..10. It is drawn straight onto
				// the canvas, tinted by multiply, before paint copies the pixel buffer.
				if (getGeneration() == 0) {
					if (isDrawFlash()) {
						if (thikness <= 110) {
							thikness+=10;
						} else {
							int alpha = (color & 0xFF000000) >>> 24;
							color = color & 0x00FFFFFF;
	
							alpha = Math.max(0,alpha-20);
							
							color = color | (alpha << 24);
						}
						int circleIndex =Math.min( thikness, 100);
						
						PorterDuffColorFilter theFilter   = new PorterDuffColorFilter(this.color, PorterDuff.Mode.MULTIPLY);
						multiplyColorPaint.setColorFilter(theFilter);

						// Canvas coordinates include the view's top offset, unlike the buffer
						// coordinates used elsewhere.
						currentCanvas.drawBitmap(circlesFlash[circleIndex/10], (int)x - circlesFlash[circleIndex/10].getWidth()/2, 
								(int)y + ManualFireworksPainter.this.y - circlesFlash[circleIndex/10].getHeight()/2, multiplyColorPaint);
					}
				}
				for (int i=0;i<numParticles;i++) {
					particles[i].update();
				}
			}
		}

	}

	/**
	 * Shape point lists built by the constructor: per image, entries of {x, y, distance} used as
	 * particle start offsets and speeds.
	 */
	private float[][][] imagesPixels;

	private int[] imagesPixelsNumParticles;
	
	/**
	 * Each call advances the animation by one frame, so the update rate follows the paint rate.
	 */
	public void paint(Canvas c) {
		if (bg != null) {
			c.drawBitmap(bg, this.x + this.width / 2 - bg.getWidth()/2, this.y + this.height / 2 - bg.getHeight()/2, null);
		}
		
		// After deallocate, or before a buffer exists, only the background is drawn.
		if (rgbBuffer == null || closed)
			return;
		
		Arrays.fill(rgbBuffer,0x00000000);
		
		this.currentCanvas = c;
		dirtyRegionMinX = width-2;
		dirtyRegionMinY = height-2;
		dirtyRegionMaxX = 0;
        dirtyRegionMaxY = 0;
		
		for (int i=0;i<lastFirework;i++) {
			currentFireworksArray[i].update();
		}
		
		if (paintBall) {
			GFX.fillGraphicsWithImageVertical(c, ballPoleImg, poleY, getY() + getHeight() - ballPoleImg.getHeight(), poleX);
			
			Matrix m = new Matrix();
			m.setTranslate(ballX, ballY);
			c.drawBitmap(ballImg, m, null);
		}

		// Copies only the dirty rectangle from the buffer with alpha; when nothing was drawn, the
		// widths clamp to 1 and the copy starts near the bottom-right corner.
		c.drawBitmap(rgbBuffer, (dirtyRegionMinY) * width + dirtyRegionMinX , width, this.x+dirtyRegionMinX, this.y+dirtyRegionMinY,
				Math.min(Math.max(dirtyRegionMaxX - dirtyRegionMinX,1), width), Math.max(dirtyRegionMaxY - dirtyRegionMinY,1), true, null);
	
		// The recursive paint renders another frame into a fresh bitmap, advancing the animation
		// once more.
		if (snapshotRequested) {
			snapshotRGB=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canv = new Canvas(snapshotRGB);
			snapshotRequested=false;
			paint(canv);
			snapshotFinished=true;
		}
	}
	
	/**
	 * Waits in 10 ms steps until paint has produced the bitmap, so it must be called from a thread
	 * other than the one that calls paint, or it never returns.
	 */
	public Bitmap getSnapshot() {
		setSnapshotRequested(true);
		while (!snapshotFinished) {
			try {
				synchronized (this) {
					wait(10);
				}
			} catch (InterruptedException e) {
			}
		}
		Bitmap bmp = snapshotRGB;
		snapshotRGB=null;
		return bmp;
	}
	
	public void setSnapshotRequested(boolean s) {
		snapshotFinished=false;
		snapshotRequested=s;
	}

	/**
	 * Moves a finished firework back into the idle pool and refreshes the array paint uses;
	 * ignored once closed.
	 */
	private void finishedFirework(SingleSkyFirework firework) {
		if (closed)
			return;
		
		currentFireworks.removeElement(firework);
		fireworksCache.addElement(firework);
		currentFireworks.copyInto(currentFireworksArray);
		lastFirework = currentFireworks.size();
	}

	/**
	 * Stops every sound, sets closed so paint and finishedFirework do nothing, then cancels tasks
	 * and drops the buffer and active lists in a timer task; the idle pool is not refilled, and
	 * init rebuilds everything.
	 */
	public void deallocate() {
		for (int i=0;i<Main.EXPLOSIONS.length;i++) {
			SoundManager.get().stopSound("explosion"+(i+1));
		}
		for (int i=0;i<Main.SEC_EXPLOSIONS.length;i++) {
			SoundManager.get().stopSound("explosion_secondary"+(i+1));
		}
		for (int i=0;i<Main.LAUNCHES.length;i++) {
			SoundManager.get().stopSound("launch"+(i+1));
		}
		
		closed=true;
		timer.scheduleTask(new TimerTask(0) {
			public void run() {
				if (addFireworksTask != null) {
					addFireworksTask.cancel();
				}
				for (int i=0;i<delayedTasks.size();i++) {
					delayedTasks.elementAt(i).cancel();
				}
	
				delayedTasks.removeAllElements();
				lastFirework=0;
	
				rgbBuffer=null;
				currentFireworks.removeAllElements();
				for (int i=0;i<currentFireworksArray.length;i++) {
					currentFireworksArray[i] = null;
				}
				
				System.gc();
			}
		});
	}

}

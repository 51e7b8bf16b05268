/*
 * Shows a square grid of lit and unlit cells on a SurfaceView and keeps the cell states in the
 * byte array points, where 1 is lit. On the first surfaceCreated it paints the grid lines once
 * into gridBg and starts a worker that repaints lit cells into contentBg; a second worker, started
 * on every surfaceCreated, posts a frame every 100 ms. The two workers share the volatile flag
 * mIsCreate: the content worker rebuilds only while it is false and then sets it, and the frame
 * loop draws both bitmaps only while it is true and then clears it. Touch, image loading and
 * modeSet all write into points, and the next rebuild shows the change.
 */
package com.renvonia.matrix256_driver.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.renvonia.matrix256_driver.R;
import com.renvonia.matrix256_driver.core.LocalThreadPools;
import com.renvonia.matrix256_driver.core.PriorityRunnable;
import com.renvonia.matrix256_driver.core.PriorityType;
import com.renvonia.matrix256_driver.utils.DisplayUtil;
import com.toly1994.logic_canvas.utils.CanvasUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Runs its own frame loop through run(), which surfaceCreated hands to the shared thread pool.
 */
public class MatrixView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private static final String TAG = "MatrixView";
    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    /**
     * Keeps the frame loop going; surfaceDestroyed and modeSet(STOP) set it false to end that
     * loop.
     */
    private volatile boolean isDrawing;
    private Mode mode;
    /**
     * Indexed [row][column]; 1 is lit and 0 is dark unless mIsInverse flips how it is drawn.
     */
    private byte[][] points;
    private Paint mPaint;
    private float mW, mH;//宽高
    /**
     * Side length of one square cell in pixels, set by calcSize as the width divided by mCols.
     */
    private float mStep;//格子的间隔
    /**
     * Cell last changed by setPosState, so a drag inside one cell does not change it again.
     */
    private int mLastRow, mLastCol;

    private int mRows;
    private int mCols;
    private Context mContext;

    private int mGridColor;//网格颜色
    private int mGridLineType; //线条类型
    private Path path = new Path();

    private float mR = 5; //半径

    private Bitmap gridBg, contentBg;//表格背景缓冲
    private volatile boolean mIsRun = false;//是否正在运行
    private boolean mIsClear = false; //是否是清空状态
    private boolean mIsDraw = false; //按下后，代表开始绘制
    private boolean mIsTouch = false; //是否可触摸绘制
    private boolean mIsInverse = false;
    /**
     * True from the end of a contentBg rebuild until the next frame has drawn it.
     */
    private volatile boolean mIsCreate = false;

    private int paintColor; //绘制颜色

    /**
     * Only stored and returned here, never read by the drawing code.
     */
    ArrayList<byte[][]> videopoint = new ArrayList<>();

    /**
     * Without attributes, mRows and mCols stay 0, so init allocates empty arrays and there are no
     * cells.
     */
    public MatrixView(Context context) {
        super(context);
        this.mContext = context;
        Log.d(TAG, "MatrixView: 1");
        init();
    }

    /**
     * Grid color, line type and grid size come from the MatrixView styleable, so rows and columns
     * must be set in the layout XML.
     */
    public MatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MatrixView);
        mGridColor = ta.getColor(R.styleable.MatrixView_gridColor, Color.BLACK);
        mGridLineType = ta.getInt(R.styleable.MatrixView_gridLineType, 0);
        mRows = ta.getInt(R.styleable.MatrixView_rows, 0);
        mCols = ta.getInt(R.styleable.MatrixView_cols, 0);
        Log.d(TAG, "MatrixView: 2");
        ta.recycle();
        init();
    }

    private void init() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        // The four arrays are sized here once; setPoints and the world setters can later replace
        // them with arrays of any size.
        points = new byte[mRows][mCols];
        pointnum = new byte[mRows][mCols];
        pointnum_world = new byte[mRows][mCols];
        pointnum_world_1 = new byte[mRows][mCols];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cell size is recomputed on every measure pass, so it follows the width the parent
        // gives the view.
        calcSize();
        Log.d(TAG, "onMeasure: 3");
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isDrawing = true;
        Log.w(TAG, "surfaceCreated");
        // mIsRun stays true after a surface is destroyed, so a recreated surface reuses the
        // existing bitmaps and content worker and only starts a new frame loop.
        if (!mIsRun) {//运行降级
            mIsRun = true;
            initGridBg();//创建网格
            drawContentBg();//绘制内容
        }
        // initGridBg must run before drawContentBg, because it creates the mPaint that
        // drawContentBg recolors.
        PriorityRunnable p = new PriorityRunnable(PriorityType.NORMAL, this);
        LocalThreadPools.getInstance().getExecutorService().execute(p);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.w(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Taking the lock waits for any frame being drawn to finish; the loop then exits at its
        // next check.
        synchronized (this) {
            isDrawing = false;
        }
    }

    @Override
    public void run() {
        // About ten frames a second: each pass draws one frame and sleeps 100 ms.
        while (isDrawing) {
            draw();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
            }
        }
        Log.w(TAG, "draw matrix thread exit!");
    }


    private void draw() {
        synchronized (this) {
            try {
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.WHITE);
                    // A pending clear takes precedence: that frame shows only white and consumes
                    // the flag, while mIsCreate keeps its value.
                    if (mIsClear) {//降低绘图复杂度，清空即没了
                        mIsClear = false;
                    } else if (mIsCreate) {//绘图降级
                        canvas.drawBitmap(contentBg, 0, 0, mPaint);
                        canvas.drawBitmap(gridBg, 0, 0, mPaint);
                        mIsCreate = false;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                if (canvas != null)
                    surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed while touch drawing is turned off.
        if (!mIsTouch) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mIsDraw = true;
                    calcPos(x, y);
                    setPosState(mRow, mCol);

                    break;
                case MotionEvent.ACTION_MOVE:
                    calcPos(x, y);
                    // Moves within the same cell are ignored, so one pass over a cell changes it
                    // at most once.
                    if (mLastRow != mRow || mLastCol != mCol) {
                        setPosState(mRow, mCol);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mIsDraw = false;
                    break;
            }
        } catch (Exception e) {
            Log.v("touch", e.toString());
            return false;
        }
        return true;
    }

    private void printXY(float x, float y) {
        Log.e(TAG, x + "," + y);
    }

    private int mRow;//经过计算后的行号
    private int mCol;

    //判断滑动事件落在哪个小区域
    private void calcPos(float x, float y) {
        // Truncation picks the cell under the finger: with mStep 10, a touch at (47, 35) gives row
        // 3, column 4; points outside the view clamp to the border cells.
        mRow = (int) (y / mStep);
        mCol = (int) (x / mStep);

        mRow = Math.max(mRow, 0);
        mRow = Math.min(mRow, mRows - 1);//最后一个索引到达 mRows-1,所以要减一

        mCol = Math.max(mCol, 0);
        mCol = Math.min(mCol, mCols - 1);
    }

    /**
     * 测量宽高
     */
    private void calcSize() {
        mW = getMeasuredWidth();
        if (mW <= 0) {
            // When measuring has not produced a width yet, the screen width is used instead.
            mW = CanvasUtils.getScreenWidth(mContext);
        }
        Log.d(TAG, "matrix w:" + mW);
        // The height is set equal to the width, so rows are as tall as columns are wide; with a
        // width of 1080 and 32 columns each cell is 33.75 pixels.
        mStep = mW / mCols;
        mH = mW;
        Log.d(TAG, "matrix h:" + mH);

        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = (int) mW;
        params.height = (int) mH;
        this.setLayoutParams(params);
    }

    //创建网格缓存区
    private void initGridBg() {
        mPaint = new Paint();
        mPaint.setColor(mGridColor);
        mPaint.setStrokeWidth(1);
        mPaint.setDither(true);
        gridBg = Bitmap.createBitmap((int) mW, (int) mH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gridBg);

        // Draws one horizontal and one vertical line for each shared index, at offsets 0 to
        // count-1 times mStep, so no line is drawn on the far right or bottom edge.
        int commonLineCount = Math.min(mRows, mCols);
        int rowsLeft = mRows;
        int colsLeft = mCols;

        for (int i = 0; i < commonLineCount; i++) {
            canvas.drawLine(0, mStep * i, mW, mStep * i, mPaint);//横线
            canvas.drawLine(mStep * i, 0, mStep * i, mH, mPaint);//竖线
            rowsLeft--;
            colsLeft--;
        }
        // 行列数不等时补画剩余的线
        if (rowsLeft > 0) {
            for (int i = mRows - rowsLeft; i < mRows; i++) {
                canvas.drawLine(0, mStep * i - 1, mW, mStep * i - 1, mPaint);
            }
            return;
        } else if (colsLeft > 0) {
            for (int i = mCols - colsLeft; i < mCols; i++) {
                canvas.drawLine(mStep * i - 1, 0, mStep * i - 1, mH, mPaint);//竖线
            }
            return;
        }
    }

    //绘制表格内容的缓存区
    private void drawContentBg() {
        // The grid color is already baked into gridBg, so mPaint can now be switched to the fill
        // color for cells.
        paintColor = ContextCompat.getColor(mContext, R.color.colorPrimary);
        mPaint.setColor(paintColor);
        mPaint.setStyle(Paint.Style.FILL);
        PriorityRunnable p = new PriorityRunnable(PriorityType.NORMAL, new Runnable() {
            @Override
            public void run() {
                while (mIsRun) {
                    try {
                        // A fresh bitmap is built from the whole points array each time, so cells
                        // turned off disappear without any explicit erase.
                        if (!mIsCreate) {
                            contentBg = Bitmap.createBitmap((int) mW, (int) mH, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(contentBg);
                            for (int i = 0; i < mRows; i++) {
                                for (int j = 0; j < mCols; j++) {
                                    // In inverse mode the dark cells, value 0, are the ones
                                    // filled, so the picture shows the negative of points.
                                    if (mIsInverse) {
                                        if (points[i][j] == 0) {
                                            canvas.drawRect(j * mStep, i * mStep, j * mStep + mStep, i * mStep + mStep, mPaint);
                                        }
                                    } else {
                                        if (points[i][j] == 1) {
                                            canvas.drawRect(j * mStep, i * mStep, j * mStep + mStep, i * mStep + mStep, mPaint);
                                        }
                                    }
                                }
                            }
                            mIsCreate = true;
                            Thread.sleep(2);
                        }
                    } catch (InterruptedException e) {
                        Log.e(TAG, e.toString());
                    }
                }
                Log.w(TAG, "draw matrix content bg stop!");
            }
        });
        LocalThreadPools.getInstance().getExecutorService().execute(p);
    }

    /**
     * 清空画板
     */
    private void clearView() {
        clearAll();
        // Sets the flag so the next frame is plain white; mRow and mCol go back to the top-left
        // cell.
        mIsClear = true;
        mRow = 0;
        mCol = 0;
    }

    /**
     * 点亮所有灯
     */
    private void lightAll() {
        for (byte[] bytes : points
        ) {
            Arrays.fill(bytes, (byte) 1);
        }
    }

    /**
     * 清除所有灯
     */
    private void clearAll() {
        for (byte[] bytes : points
        ) {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    public enum Mode {//画笔模式
        LIGHT_ALL,//全亮
        SNAKE_START,
        SNAKE_STOP,
        ANIM_START,//动画开始
        ANIM_STOP,
        CLEAR_ALL,//清空所有
        INVERSE,//反转
        STOP,//停止
        LOGO,
        CHESS
    }

    public Mode getMode() {
        return mode;
    }

    public boolean getInverse() {
        return mIsInverse;
    }

    public boolean getmIsTouch() {
        return mIsTouch;
    }

    public void setTouch(boolean touch) {
        this.mIsTouch = touch;
    }

    /**
     * Returns the live array, so a caller's writes appear on the next content rebuild.
     */
    public byte[][] getPoints() {
        return points;
    }

    /**
     * A dark cell always becomes lit; a lit cell goes dark only in inverse mode, so normal drawing
     * can only add cells.
     */
    private void setPosState(int row, int col) {
        if (points[row][col] == 0) {
            points[row][col] = 1;
        } else {
            if (mIsInverse) {
                points[row][col] = 0;
            }
        }
        mLastRow = row;
        mLastCol = col;
    }

    public void setPoints(int x, int y, byte data) {
        points[x][y] = data;
    }

    /**
     * The content worker reads mRows by mCols entries, so the new array must be at least that
     * large.
     */
    public void setPoints(byte[][] data) {
        this.points = data;
    }

    private boolean getPosState(int row, int col) {
        return points[row][col] == 1;
    }

    private byte[][] pointnum; //图片二值化后的点阵数据
    private byte[][] pointnum_world; // 使用点阵图片显示的数据
    private byte[][] pointnum_world_1; // 使用点阵图片显示的数据

    public byte[][] getPointnum() {
        return pointnum;
    }

    public byte[][] getPointnum_world() {
        return pointnum_world;
    }

    public byte[][] getPointnum_world_1() {
        return pointnum_world_1;
    }

    public void setPointnum_world(byte[][] pointnum_world) {
        this.pointnum_world = pointnum_world;
    }

    public void setPointnum_world_1(byte[][] pointnum_world) {
        this.pointnum_world_1 = pointnum_world;
    }

    public ArrayList<byte[][]> getVideopoint() {
        return videopoint;
    }

    public void setVideopoint(ArrayList<byte[][]> videopoint) {
        this.videopoint = videopoint;
    }

    //每 32 个灯交替亮灭
    private void chessLightTypeOne(byte[] bytes) {
        // Across a row of 256 cells: indices 0–31 lit, 32–63 dark, 64–95 lit, and so on.
        for (int i = 0; i < bytes.length; i++) {
            if ((i / 32) % 2 == 0) {
                bytes[i] = 1;
            } else {
                bytes[i] = 0;
            }
        }
    }

    private void chessLightTypeSecond(byte[] bytes) {
        // The opposite phase, but the loop starts at 1, so bytes[0] keeps whatever value it had.
        for (int i = 1; i <= bytes.length - 1; i++) {
            if ((i / 32) % 2 == 1) {
                bytes[i] = 1;
            } else {
                bytes[i] = 0;
            }
        }
    }

    /**
     * 棋盘设置
     * 先设置行 依次替换
     */
    private void chessSet() {
        // Rows are grouped in blocks of 32 that alternate phase, giving 32 by 32 squares;
        // chessMode 0 and 1 swap which phase comes first.
        int i = 0;
        for (byte[] bytes : points
        ) {
            if ((i / 32) % 2 == 0) {//每 32 行交替
                if (chessMode == 0) {
                    chessLightTypeOne(bytes);
                } else {
                    chessLightTypeSecond(bytes);
                }
            } else if (i <= (points.length - 1)) {
                if (chessMode == 0) {
                    chessLightTypeSecond(bytes);
                } else {
                    chessLightTypeOne(bytes);
                }
            }
            i++;
        }
    }

    /**
     * modeSet raises it after each board and, once it reaches 2, clears it and the board instead
     * of drawing.
     */
    private int chessMode = 0; //棋盘模式，达到 2 时复位

    public void setImgUris(Uri[] imgUris) {
        this.imgUris = imgUris;
    }

    private Uri[] imgUris;

    //（1）获取图片、（2）转二维数组到 points[][], (3)数据存到 pointnum_world
    public Bitmap setPointsFromImg(Uri uri) {
        Bitmap bitmap;
        try {
            // The first stream is read only for the image size; it is used up by then, so a second
            // stream is opened for the real decode.
            InputStream in = this.mContext.getContentResolver().openInputStream(uri);
            // 获取图片的宽和高，但是不占内存
            BitmapFactory.Options options = new BitmapFactory.Options();
            // true：只解析长宽
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // 计算缩放比
            int scale = 1;
            int w = options.outWidth;
            int h = options.outHeight;
            int maxSize = Math.max(w, h);
            // inSampleSize is raised until both sides fit the grid: a 1024×768 image on a 256×256
            // grid ends with scale 4, decoding to 256×192. BitmapFactory rounds inSampleSize down
            // to a power of two.
            if (maxSize > mCols) {
                while ((w / scale) > mCols || (h / scale) > mRows)
                    scale++;
            }
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // 重新创建图片
            InputStream is = this.mContext.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            // A missing or unreadable file returns null. A stream that does not decode also returns null and
            // leaves points untouched.
            return null;
        }
        if (bitmap != null) {
            //点阵图清空后再灰度化二值化
            clearAll();
            gray2Binary(DisplayUtil.bitmap2Gray(bitmap));
        }
        // Returns the downsampled color bitmap, not the black-and-white result of gray2Binary.
        return bitmap;
    }

    public void setChessMode(int chessMode) {
        this.chessMode = chessMode;
    }

    //图片灰度化后二值化处理
    public Bitmap gray2Binary(Bitmap grayBitmap) {
        int w = grayBitmap.getWidth(), h = grayBitmap.getHeight();

        Mat img = new Mat();
        Utils.bitmapToMat(grayBitmap, img);

        //convert the grayscale image to binary image
        Imgproc.cvtColor(img, img, Imgproc.COLOR_BGR2GRAY);
        // A maximum of 1 makes the thresholded values 0 or 1 rather than 0 or 255, so they can go
        // straight into the point arrays: dark pixels become 1, the dots to light, as in points.
        Imgproc.threshold(img, img, 127, 1, Imgproc.THRESH_BINARY_INV);

        // Flipping around both axes rotates the image by 180 degrees before its bytes are copied
        // into data.
        Mat matflip = new Mat();
        Core.flip(img, matflip, -1);

        // After conversion to one channel each element is a single byte, so data holds one 0 or 1
        // per pixel.
        int bufferSize = matflip.rows() * matflip.cols() * (int) (matflip.elemSize());
        byte[] data = new byte[bufferSize];
        matflip.get(0, 0, data);
        Bitmap newBitmap = grayBitmap.copy(Bitmap.Config.ARGB_8888, true);


        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int pixelColor = newBitmap.getPixel(i, j);
                int pixelAlpha = pixelColor & 0xff000000;
                int red = Color.red(pixelColor);
                int green = Color.green(pixelColor);
                int blue = Color.blue(pixelColor);
                // Luminance weights: a pixel of (100, 100, 100) gives 100, which is at most 110,
                // so it becomes black and bit 1, while (120, 120, 120) becomes white and bit 0.
                double gray = red * 0.3 + green * 0.59 + blue * 0.11;
                int grayInt = (int) gray;

                int R, G, B, bit;

                //深色有效，有效点画成黑色
                if (grayInt <= 110) {
                    R = G = B = 0;
                    bit = 1;
                } else {
                    R = G = B = 255;
                    bit = 0;
                }
                pixelColor = pixelAlpha | (R << 16) | (G << 8) | B;
                // Pixels beyond the grid are skipped, both in points and in newBitmap, where they
                // keep their gray copy.
                if (j < mRows && i < mCols) {
                    points[j][i] = (byte) bit;

                    try {
                        // points is indexed [y][x] but pointnum_world is indexed [x][y], taken
                        // from the flipped OpenCV result at i*256+j; any index that fails stores
                        // 0.
                        pointnum_world[i][j] = data[i * 256 + j];
                    } catch (Exception e) {
                        pointnum_world[i][j] = 0;
                    }

                    newBitmap.setPixel(i, j, pixelColor);
                }
            }
        }
        return newBitmap;
    }

    /**
     * 图片二值化后存到 pointnum，并按每 8 个点打包成一个字节返回
     */
    public byte[] gray2Img(Bitmap grayBitmap) {

        Mat img = new Mat();
        Utils.bitmapToMat(grayBitmap, img);

        //convert the grayscale image to binary image
        Imgproc.cvtColor(img, img, Imgproc.COLOR_BGR2GRAY);
        // THRESH_BINARY marks bright pixels as 1, the opposite of gray2Binary.
        Imgproc.threshold(img, img, 127, 1, Imgproc.THRESH_BINARY);

        Mat matflip = new Mat();
        Core.flip(img, matflip, -1);

        int bufferSize = matflip.rows() * matflip.cols() * (int) (matflip.elemSize());
        byte[] data = new byte[bufferSize];
        matflip.get(0, 0, data);

        int w = grayBitmap.getWidth();
        int h = grayBitmap.getHeight();
        // One bit per pixel: a 256×256 image fills it exactly, at 32 bytes per column times 256
        // columns.
        byte[] dataw = new byte[8192];
        // 点阵图处理
        int index = 0;
        for (int i = 0; i < w; i++) {
            byte  line = 0;
            // Walking j downward emits the byte for each group of eight when j reaches a multiple
            // of 8, so each column's bytes come out from its last group to its first.
            for (int j = h - 1; j >= 0; j--) {

                pointnum[i][j] = data[i * 256 + j];
                // Bit position is j mod 8: within the group 0–7, j=7 goes to bit 7 and j=0 to bit
                // 0.
                line |= pointnum[i][j] << (j % 8);
                if ((j % 8) == 0) {
                    dataw[index++] = line;
                    line = 0;
                }
            }
        }
        return dataw;
    }

    /**
     * Returns true only when a CHESS call resets the board; CLEAR_ALL, LIGHT_ALL, INVERSE, STOP
     * and CHESS act here, and every other mode is only recorded.
     */
    public boolean modeSet(Mode mode) {
        switch (mode) {
            case CLEAR_ALL:
                clearAll();
                break;
            case LIGHT_ALL:
                lightAll();
                break;
            case INVERSE:
                mIsInverse = !mIsInverse;//反选
                break;
            case STOP:
                mIsRun = false;//停止运行
                isDrawing = false;
                // The 100 ms wait matches one sleep of the frame loop, giving it time to see
                // isDrawing false before the board is cleared.
                try {
                    Thread.sleep(100);
                    clearView();//返回开机清理
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Removing the callback keeps later surface events from starting new frame loops.
                surfaceHolder.removeCallback(this);//移除监听
                break;
            case CHESS:
                clearView();
                // Calls cycle: the first draws phase 0, the second phase 1, the third leaves the
                // board cleared, records CLEAR_ALL and returns true.
                if (chessMode >= 2) { //恢复模式
                    this.mode = Mode.CLEAR_ALL;
                    chessMode = 0;
                    return true;
                }
                chessSet();
                ++chessMode;
                break;
        }
        this.mode = mode;
        return false;
    }


}

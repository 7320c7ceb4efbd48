/*
 * Draws a line graph of stored levels over time as a custom view. On each draw it reads eleven
 * stored points from the default SharedPreferences, draws the axes and percent grid, then plots
 * each level against cumulative time with a label box holding the point's date and time text. The
 * point count nParam is static, so every instance shares it. The layout attribute, the setter and
 * the stored nParamCount all write it, and the stored value wins at draw time.
 */
package mag.com.test.headset.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import headset.battery.ui.ThemeAttributes;

import model.ParamEntry;

import mag.com.test.headset.MainActivity;
import mag.com.test.headset.R;

public class DrawGrafViewx extends View {
    Paint paint;
    Context context;
    public static int nParam;
    private ParamEntry [] params=new ParamEntry[12];

    public DrawGrafViewx(Context context, AttributeSet attrs) {
        super(context,attrs);
        // The first entry of ThemeAttributes.graphAttrs, when set, is parsed as the initial point
        // count; a non-numeric value throws NumberFormatException.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                ThemeAttributes.graphAttrs);
        String number = attributes.getString(0);
        if( number != null ) {
            nParam = Integer.parseInt(number);
        }
        attributes.recycle();
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        paint.reset();
        paint.setAntiAlias(true);
    }

    public int getnParam() { return nParam; }

    /**
     * Writes the static field, so the count changes for every instance; onDraw overwrites it from
     * preferences anyway.
     */
    public void setnParam(int nParam) { this.nParam = nParam; }

    // Нарисовать таблицу с осями и маркерами на осях..
    private void drawGrid(Context context, Canvas canvas,int len,int ll) {
        // Draws the Y axis at x=20 from y=20 down to len and the X axis along y=len, then the
        // arrowheads, then ten grid lines with labels. For example, len 1100 gives a step of 100,
        // so j=1 puts a line at y=110 labelled 100% at y=120, and j=10 puts a line at y=1010
        // labelled 10%.
        int color = MainActivity.resolveThemeAttr(R.attr.colorGraf);
        paint.setColor(color);
        paint.setStrokeWidth(2);
        canvas.drawLine(20,20,20,len,paint);
        canvas.drawLine(20,len,ll+30,len,paint);
        // Строим стрелки на осях..
        Path path = new Path();
        path.moveTo(10, 50); //  50=(20+x*2), где 20 стартовая точка по оси,
                             // а x стрелка 15
        path.lineTo(20, 20);
        path.lineTo(30, 50);
        path.moveTo(ll+30, len-10);
        path.lineTo(ll+60, len);
        path.lineTo(ll+30, len+10);
        path.close();
        canvas.drawPath(path, paint );
        int txtSize = this.getResources().getInteger(R.integer.txtLen);
        paint.setTextSize(txtSize+2);
        paint.setTypeface(Typeface.SERIF);
        // Нанести размерные шкалы..
        int step=len / 11;
        for(int j=1;j<11;j++) {
            // Вывод горизонтальных линий уровней..
            paint.setColor(color - 0xA0000000);
            paint.setStrokeWidth(1);
            // Горизонтальные разметки по оси Y со смещением на 10%
            float zz= j*step+10;
            canvas.drawLine(60,zz,ll-20,zz,paint);

            int y=110-(j * 10);
            // Выводим насечки на графике каждые 10%
            paint.setColor(color);
            String data=y+"%";
            zz= j*step+20; // Добавляем еще 20 еденицы смещения координаты надписи
            canvas.drawText(data,30,zz,paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs and claims the full screen width and 5/6 of the screen height.
        // That is more than the 2/3 that onDraw uses for the X axis, which leaves room for the
        // time labels below it.
        int height = (getResources().getDisplayMetrics().heightPixels / 6) * 5; // Размеры 5/6
        int width = getResources().getDisplayMetrics().widthPixels;
        setMeasuredDimension(width, height);
    }

    // Загрузить данные графика из настроек
    private void loadParams(Context context){
        // Keys are indexed strings, paramL0 to paramL10 for level and paramT, paramStime and
        // paramSDate for time and label text. Missing keys give 0 or an empty string, and a
        // missing count gives nParam 0, which draws only the grid.
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(context);
        nParam=pref.getInt("nParamCount",0);
        for(int j=0;j<11;j++) {
            params[j] = new ParamEntry();
            params[j].level= pref.getInt("paramL"+String.valueOf(j),0);
            params[j].time= pref.getInt("paramT"+String.valueOf(j),0);
            params[j].timeText= pref.getString("paramStime"+String.valueOf(j),"");
            params[j].dateText= pref.getString("paramSDate"+String.valueOf(j),"");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid is drawn first, then preferences are reloaded on every draw so the latest
        // stored values appear, then the points are plotted on top.
        int color = MainActivity.resolveThemeAttr( R.attr.colorGraf);
        int rWidth  = this.getResources().getInteger(R.integer.txtLen2);
        int rHeight = this.getResources().getInteger(R.integer.txtLen3);
        int txtSize = this.getResources().getInteger(R.integer.txtLen);
        // The X axis sits at 2/3 of screen height, and a point's y is height - level + 10, so
        // level counts pixels up from there and level 0 lands 10 px below the axis. The width is
        // reduced by rWidth so that label boxes fit on the right.
        int height = (getResources().getDisplayMetrics().heightPixels / 3) * 2; // Размеры 2/3
        int width = getResources().getDisplayMetrics().widthPixels - rWidth;
        drawGrid(context,canvas, height,width);
        loadParams(context);
        int nn=0;
        int sumTtime=0;
        // sumTtime totals every point's time, including params[0], while the positions below start
        // accumulating from params[1], so the first point sits at the left offset.
        for(int j=0;j<nParam;j++) {
            nn=params[j].time;
            sumTtime=sumTtime+nn;
        }
        width=width-100; // Итоговая длинна осей
        // Pixels per time unit; e.g. width 900 and sumTtime 300 give 3 px per unit.
        float len1= width/ (float) sumTtime; // Один сегмент
        //Настраиваем текст для отображения над кривыми
        paint.setTextSize(txtSize);
        // A single point has no segments to scale, so it is drawn at a fixed x=85 with a short
        // marker, its label box and a 0 time label, and the method returns.
        if(nParam==1){
            String data="0";
            canvas.drawText(data,85,height +20+txtSize,paint);
            paint.setColor(color - 0xA0000000);
            paint.setStrokeWidth(1);
            canvas.drawLine(85,40,85,height-10,paint);
            paint.setColor(getResources().getColor(R.color.colorGrafTime2));
            paint.setStrokeWidth(10);
            int l= params[0].level;
            canvas.drawLine(85,height-l+10,95,height-l+10,paint);
            paint.setColor(getResources().getColor(R.color.grafRecCol));
            int wet=90;
            canvas.drawRoundRect(new RectF( 93,
                            ((height-l)-rHeight),
                            (rWidth+wet),
                            (((height-l)+10))),
                    5,
                    5,
                    paint);
            paint.setColor(getResources().getColor(R.color.colorText));
            canvas.drawText(params[0].dateText,97,((height-params[0].level)- rHeight/2),paint);
            canvas.drawText(params[0].timeText,97,((height-params[0].level)+6),paint);
            return;
        }
        // Нарисовать шкалу времени..
        int tStart=0;
        int elapsed=0;
        // tStart accumulates params[1..j].time as the start of point j, and endL is where point
        // j+1 lies; both are scaled by len1 and shifted 80 px right.
        for (int j = 0; j < nParam; j++) {
            if (j == 0) {
                tStart = 0;
            } else {
                tStart = tStart + params[j].time;
            }
            float startL = len1 * (float) tStart +(80); // еще 80 единиц отступа от экрана
            float endL = len1 * (float) (params[j+1].time + tStart) +(80);

            paint.setColor(color - 0xA0000000);
            paint.setStrokeWidth(1); // Ширина
            canvas.drawLine(startL,40,startL,height-10,paint);
            // Вывод шкалы по оси X..
            paint.setColor(color);
            // Even indices get dx=txtSize and odd ones get 0, which staggers the time labels onto
            // two rows so that neighbouring labels do not overlap.
            int dx=0;
            if((j % 2)!=0) dx=1;
            dx=txtSize*(1-dx);
            if(j>0) elapsed=elapsed+params[j].time;
            // Elapsed time prints as minutes:seconds with zero-padded seconds, or as padded
            // seconds alone when minutes are zero. For example, 125 gives 2:05 and 7 gives 07.
            int mm=elapsed/60;
            nn=elapsed%60;
            String data="";
            if (mm != 0) data = String.valueOf(mm) + ":";
            String data2 = String.valueOf(nn);
            if(nn<10) data2="0" + String.valueOf(nn);
            if(j==0)
                canvas.drawText("0",80, height+dx +txtSize,paint);
            else {
                paint.setColor(color);
                canvas.drawText(data + data2, startL, height+dx + txtSize, paint);
                if (nParam == j) {
                    elapsed = elapsed + params[j + 1].time;
                    int mm1 = elapsed / 60;
                    int nn1 = elapsed % 60;
                    String data3 = "";
                    if (mm1 != 0) data3 = String.valueOf(mm1) + ":";
                    data2 = String.valueOf(nn1);
                    if (nn1 < 10) data2 = "0" + String.valueOf(nn1);
                    paint.setColor(color);
                    int tt=0;
                    if(dx==0) tt=txtSize;
                    canvas.drawText(data3 + data2, endL, height+tt + txtSize, paint);
                    paint.setColor(color - 0xA0000000);
                    paint.setStrokeWidth(1); // Ширина
                    canvas.drawLine(endL, 40, endL, height - 10, paint);
                }
            }
            paint.setColor(getResources().getColor(R.color.colorGrafTime2));
            // Кривые цвета..
            paint.setStrokeWidth(5);
            // Each point except the last is joined to the next by a thick line, and the next
            // point's label box is drawn at that end. The first point's own box is drawn
            // separately below, since no segment ends there.
            if(j<(nParam-1)) {
                canvas.drawLine((int) startL, height - params[j].level + 10, endL, ((height - params[j + 1].level) + 10), paint);
                paint.setColor(getResources().getColor(R.color.grafRecCol));
                canvas.drawRoundRect(new RectF((int) endL + 3,
                                ((height - params[j + 1].level) - rHeight),
                                ((int) endL + rWidth),
                                (((height - params[j + 1].level) + 10))),
                        5,
                        5,
                        paint);
                paint.setColor(getResources().getColor(R.color.colorText));
                canvas.drawText(params[j + 1].dateText, ((int) endL + 7), ((height - params[j + 1].level) - rHeight/2), paint);
                canvas.drawText(params[j + 1].timeText, ((int) endL + 7), ((height - params[j + 1].level) + 6), paint);
            }
            // Начальная кнопка..
            if(j == 0) {
                paint.setColor(getResources().getColor(R.color.grafRecCol));
                canvas.drawRoundRect(new RectF((int) startL + 3,
                                ((height- params[j].level) -rHeight),
                                ((int) startL +rWidth),
                                (((height - params[j].level) + 10))),
                        5,
                        5,
                        paint);
                paint.setColor(getResources().getColor(R.color.colorText));
                canvas.drawText(params[j].dateText,((int) startL+7),((height-params[j].level)-rHeight/2),paint);
                canvas.drawText(params[j].timeText,((int) startL+7),((height-params[j].level)+6),paint);
            }
        }
    }
}

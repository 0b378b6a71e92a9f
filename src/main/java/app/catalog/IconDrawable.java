/*
 * Draws line-art icons chosen by exact name on a 24×24 unit grid, scaled to the bounds. It uses
 * one stroked, round-capped paint in a fixed colour, and alpha and colour filter change that
 * paint.
 */
package app.catalog;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class IconDrawable extends Drawable {
    public final String iconName; public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public IconDrawable(String iconName) { this.iconName = iconName; }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; } @Override public void setAlpha(int a) { paint.setAlpha(a); } @Override public void setColorFilter(ColorFilter c) { paint.setColorFilter(c); }
    /**
     * Moving to the bounds' top-left and scaling by width/24 and height/24 lets every shape below
     * use 0..24 coordinates. For example, with 48×48 bounds each unit is 2 pixels.
     */
    @Override public void draw(Canvas canvas) { int s=canvas.save(); Rect b=getBounds(); canvas.translate(b.left,b.top); canvas.scale(b.width()/24f,b.height()/24f); paint.setColor(0xffc0a1ff); paint.setStrokeWidth(1.6f); paint.setStrokeCap(Paint.Cap.ROUND); paint.setStrokeJoin(Paint.Join.ROUND); paint.setStyle(Paint.Style.STROKE); String i=iconName;
        if(i.equals("Live TV")){canvas.drawRoundRect(3,6,21,19,3,3,paint);canvas.drawLine(9,3,12,6,paint);canvas.drawLine(15,3,12,6,paint);canvas.drawLine(8,22,16,22,paint);}
        else if(i.equals("Movies")||i.equals("Series")){canvas.drawRoundRect(3,4,21,20,2,2,paint);canvas.drawLine(3,9,21,9,paint);for(int x=6;x<21;x+=5)canvas.drawLine(x,4,x-2,9,paint);if(i.equals("Series"))canvas.drawLine(7,23,19,23,paint);else{Path p=new Path();p.moveTo(10,12);p.lineTo(15,15);p.lineTo(10,18);p.close();canvas.drawPath(p,paint);}}
        else if(i.equals("Favorites")){Path p=new Path();for(int n=0;n<10;n++){double a=-Math.PI/2+n*Math.PI/5;float r=n%2==0?10:4.5f;float x=12+(float)Math.cos(a)*r,y=12+(float)Math.sin(a)*r;if(n==0)p.moveTo(x,y);else p.lineTo(x,y);}p.close();canvas.drawPath(p,paint);}
        else if(i.equals("Search")){canvas.drawCircle(10,10,6,paint);canvas.drawLine(15,15,21,21,paint);}
        else if(i.equals("Recent")){canvas.drawCircle(12,12,9,paint);canvas.drawLine(12,6,12,12,paint);canvas.drawLine(12,12,17,15,paint);}
        else if(i.equals("Home")){Path p=new Path();p.moveTo(3,11);p.lineTo(12,3);p.lineTo(21,11);p.moveTo(6,9);p.lineTo(6,21);p.lineTo(18,21);p.lineTo(18,9);canvas.drawPath(p,paint);}
        else if(i.equals("Settings")){canvas.drawCircle(12,12,7,paint);canvas.drawCircle(12,12,2.5f,paint);for(int n=0;n<8;n++){double a=n*Math.PI/4;canvas.drawLine(12+(float)Math.cos(a)*7,12+(float)Math.sin(a)*7,12+(float)Math.cos(a)*10,12+(float)Math.sin(a)*10,paint);}}
        else{canvas.drawRoundRect(3,4,21,21,2,2,paint);canvas.drawLine(3,9,21,9,paint);canvas.drawLine(9,9,9,21,paint);canvas.drawLine(3,15,21,15,paint);}
        // Restoring to the count saved at the start undoes the translate and scale, so later
        // drawing on the canvas is not affected.
        canvas.restoreToCount(s); }
}

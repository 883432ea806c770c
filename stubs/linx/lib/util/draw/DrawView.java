// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.util.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public class DrawView extends View {

    private final Path caminho = new Path();
    private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawView(Context contexto) {
        super(contexto);
        pincel.setColor(Color.BLACK);
        pincel.setStyle(Paint.Style.STROKE);
        pincel.setStrokeWidth(4f);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(caminho, pincel);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evento) {
        switch (evento.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                caminho.moveTo(evento.getX(), evento.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int h = 0; h < evento.getHistorySize(); h++) {
                    caminho.lineTo(evento.getHistoricalX(h), evento.getHistoricalY(h));
                }
                caminho.lineTo(evento.getX(), evento.getY());
                break;
            case MotionEvent.ACTION_UP:
                caminho.lineTo(evento.getX(), evento.getY());
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    public void clear() {
        caminho.reset();
        invalidate();
    }
}

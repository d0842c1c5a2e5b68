/*
 * A step progress bar that shows progress between min and max as two weighted segments, a status
 * icon, an end image and a text. Values come from XML attributes at construction and later from
 * setters. These keep min ≤ max, and each setter redraws through atualizarProgresso, which also
 * clamps progress into the range. At max, or when the range is empty, the bar shows as concluded
 * with a checkmark and the conclusion text. Otherwise the segments split by the progress fraction,
 * the text reads "progress/max", and the colours and icon follow the status.
 */
package br.com.pelrenia.taxi.drivermachine.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;

public class StepProgressBar extends ConstraintLayout {
    /**
     * Status values. Drawing only compares with PROGRESSO_ATIVO, so any other value draws like
     * paused.
     */
    public static final int PROGRESSO_ATIVO = 1;
    public static final int PROGRESSO_PAUSADO = 0;
    private Context context;
    private View viewProgConcluido;
    private View viewProgPendente;
    private TextView txtProgresso;
    private ImageView imgProgresso;
    private ImageView imgEnd;
    /**
     * Kept so that min ≤ max and min ≤ progress ≤ max after each redraw.
     */
    private int min;
    private int max;
    private int progress;
    private int status;
    private String textoConclusao;
    private int progressColor;
    private int pausedColor;
    private int concludedColor;


    public StepProgressBar(Context context) {
        super(context);
        inicializarView(context, null, 0);
    }

    public StepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inicializarView(context, attrs, 0);
    }

    public StepProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inicializarView(context, attrs, defStyleAttr);
    }

    public StepProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inicializarView(context, attrs, defStyleAttr);
    }

    private void inicializarView(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attach set to true, so the layout's views become children of this bar.
        View inflatedView = inflater.inflate(R.layout.view_step_progress_bar, this, true);
        viewProgConcluido = inflatedView.findViewById(R.id.viewProgConcluido);
        viewProgPendente = inflatedView.findViewById(R.id.viewProgPendente);
        txtProgresso = inflatedView.findViewById(R.id.txtProgresso);
        imgProgresso = inflatedView.findViewById(R.id.imgProgresso);
        imgEnd = inflatedView.findViewById(R.id.imgEnd);

        // Without attributes, min, max and progress stay 0 and the colours stay 0. That draws the
        // concluded state with a null text.
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StepProgressBar);
            min = array.getInt(R.styleable.StepProgressBar_min, 0);
            progress = array.getInt(R.styleable.StepProgressBar_progress, 0);

            max = array.getInt(R.styleable.StepProgressBar_max, 100);
            status = array.getInt(R.styleable.StepProgressBar_status, PROGRESSO_PAUSADO);
            // A max below min is raised to min; for example, min 10 and max 5 give max 10, which
            // draws as concluded.
            max = Math.max(min, max);
            textoConclusao = array.getString(R.styleable.StepProgressBar_textoConclusao);

            progressColor = array.getColor(R.styleable.StepProgressBar_progressColor, Color.BLACK);
            pausedColor = array.getColor(R.styleable.StepProgressBar_pausedColor, Color.BLACK);
            concludedColor = array.getColor(R.styleable.StepProgressBar_concludedColor, Color.BLACK);

            array.recycle();
        } else {
            CrashUtil.logException(new Exception("Attrs da StepProgressBar nulos"));
        }

        atualizarProgresso();
    }

    private void atualizarProgresso() {
        // Clamped again because the XML values are not checked. For example, progress 15 with
        // range 0..10 becomes 10.
        progress = Math.min(max, Math.max(min, progress));

        // The max == min case also keeps the division below from dividing by zero.
        if (progress == max || max == min) {
            viewProgPendente.setVisibility(GONE);
            viewProgConcluido.setVisibility(VISIBLE);
            viewProgConcluido.setBackgroundColor(concludedColor);
            imgProgresso.setVisibility(GONE);
            imgEnd.setImageResource(R.drawable.ic_checkmark_rounded);
            // The end image shows the checkmark in the concluded colour, and the done segment
            // takes the whole width.
            imgEnd.setImageTintList(ColorStateList.valueOf(concludedColor));
            ((LayoutParams) viewProgConcluido.getLayoutParams()).horizontalWeight = 1;
            ((LayoutParams) viewProgPendente.getLayoutParams()).horizontalWeight = 0;
            txtProgresso.setText(textoConclusao);
        } else {
            imgProgresso.setVisibility(VISIBLE);
            imgProgresso.setImageTintList(ColorStateList.valueOf(status == PROGRESSO_ATIVO ? progressColor : pausedColor));
            // Active shows a checkmark in the progress colour; paused shows the stopped icon in
            // the paused colour.
            imgProgresso.setImageResource(status == PROGRESSO_ATIVO ? R.drawable.ic_checkmark_rounded : R.drawable.ic_progresso_parado);

            viewProgPendente.setVisibility(VISIBLE);
            // At min the done segment is hidden.
            viewProgConcluido.setVisibility(progress > min ? VISIBLE : GONE);
            viewProgConcluido.setBackgroundColor(status == PROGRESSO_ATIVO ? progressColor : pausedColor);

            imgEnd.setImageResource(R.drawable.step_progress_bar_end);
            imgEnd.setImageTintList(null);

            // Fraction of the range done; with min 2, max 6 and progress 3 it is 0.25, leaving
            // 0.75 for the pending segment. The text at 411 would read "3/6", because it shows raw
            // values, not values relative to min.
            float progConPercent = (float) (progress - min) / (max - min);
            ((LayoutParams) viewProgConcluido.getLayoutParams()).horizontalWeight = progConPercent;
            ((LayoutParams) viewProgPendente.getLayoutParams()).horizontalWeight = 1 - progConPercent;
            txtProgresso.setText(String.format("%d/%d", progress, max));
        }
    }

    public void setMin(int min) {
        // Compared before clamping, so setMin(20) with max 10 still redraws and stores 10.
        if (this.min != min) {
            this.min = Math.min(min, max);
            atualizarProgresso();
        }
    }

    public int getMin() {
        return min;
    }

    public void setProgress(int progress) {
        if (this.progress != progress) {
            // Clamped to the current range. Setters that are called in order, such as setMax
            // before setProgress, decide which value wins.
            this.progress = Math.min(max, Math.max(min, progress));
            atualizarProgresso();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setMax(int max) {
        if (this.max != max) {
            // A max below min is raised to min, which draws the bar as concluded.
            this.max = Math.max(max, min);
            atualizarProgresso();
        }
    }

    public int getMax() {
        return max;
    }

    public void setStatus(int status) {
        // Unlike the numeric setters, this redraws even when the value is unchanged.
        this.status = status;
        atualizarProgresso();
    }

    public int getStatus() {
        return status;
    }

    public void setTextoConclusao(String textoConclusao) {
        // Shown only in the concluded state.
        this.textoConclusao = textoConclusao;
        atualizarProgresso();
    }
}

/*
 * A horizontal scroll view that snaps to a sorted set of x offsets. After the finger lifts, or
 * once a scroll slows to a step no larger than the density value, it waits 100 ms and then
 * animates to the nearer of the two offsets around the current scroll, reporting the chosen index.
 * The animation moves a fixed step every 10 ms through the handler until it is within one step of
 * the target. Touching cancels the animation and blocks scrollToIndex, and each newer event
 * removes any pending runnable before it posts again.
 */
package br.com.pelrenia.taxi.drivermachine.customviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import br.com.pelrenia.taxi.drivermachine.servico.core.ISimpleCallback;

import java.util.Arrays;

public class HorizontalScrollViewPaginavel extends HorizontalScrollView {
    /**
     * Step per 10 ms tick before it is scaled by the truncated density.
     */
    private static final int VELOCIDADE_ANIMACAO = 15;
    private Context ctx;
    private boolean pressionado;
    /**
     * Sorted copy of the snap offsets, in pixels.
     */
    private int[] posicoes;
    private Handler handler;
    private int densidade;
    private int velocidadeAnimacao;
    /**
     * Target of the running smooth scroll; the animation does nothing while it is negative.
     */
    private int novaPosicao;
    private ISimpleCallback<Integer> onPosicaoAjustada;

    /**
     * Finds the first pair of neighbouring offsets that encloses scrollX and scrolls to the nearer
     * one, with a tie going right. With offsets 0, 300, 600: at 420, 120 < 180 picks 300 and
     * reports index 1; at 450 it picks 600 and reports 2. A scrollX outside every pair changes
     * nothing and reports nothing.
     */
    private Runnable reajustarPosicaoRunnable = () -> {
        if (ctx != null && getParent() != null && isAttachedToWindow() && posicoes != null) {
            int scrollX = getScrollX();
            for (int i = 0; i < posicoes.length - 1; i++) {
                int posicaoEsquerda = posicoes[i];
                int posicaoDireita = posicoes[i + 1];

                if (posicaoEsquerda <= scrollX && scrollX <= posicaoDireita) {
                    if (scrollX - posicaoEsquerda < posicaoDireita - scrollX) {
                        smoothScroll(posicaoEsquerda);
                    } else {
                        smoothScroll(posicaoDireita);
                        // The index is moved on so that the callback reports the right-hand
                        // offset.
                        i++;
                    }

                    if (onPosicaoAjustada != null) {
                        onPosicaoAjustada.callback(i);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Each run moves one step toward novaPosicao and posts itself again after 10 ms. Once the
     * remaining distance is under one step it jumps there: with a step of 30 from 0 to 100 it goes
     * 30, 60, 90, then sets 100. It stops while pressed.
     */
    private Runnable scrollPosicaoRunnable = () -> {
        if (!pressionado && novaPosicao >= 0) {
            if (ctx != null && isAttachedToWindow()) {
                int diferenca = novaPosicao - getScrollX();

                if (Math.abs(diferenca) < velocidadeAnimacao) {
                    setScrollX(novaPosicao);
                } else {
                    scrollBy(diferenca <= 0 ? -velocidadeAnimacao : +velocidadeAnimacao, 0);
                    handler.postDelayed(this.scrollPosicaoRunnable, 10);
                }
            }
        }
    };

    public HorizontalScrollViewPaginavel(Context context) {
        super(context);
        inicializarView(context);
    }

    public HorizontalScrollViewPaginavel(Context context, AttributeSet attrs) {
        super(context, attrs);
        inicializarView(context);
    }

    public HorizontalScrollViewPaginavel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inicializarView(context);
    }

    public HorizontalScrollViewPaginavel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inicializarView(context);
    }

    private void inicializarView(Context context) {
        ctx = context;
        handler = new Handler();
        // The density is truncated, so 2.625 becomes 2 and each animation step is 30 px; below 1
        // it counts as 1, so the step never drops to 0.
        densidade = Math.max(1, (int) ctx.getResources().getDisplayMetrics().density);
        velocidadeAnimacao = VELOCIDADE_ANIMACAO * densidade;
    }

    public void setPosicoes(int[] posicoes) {
        // Copied, so later changes to the caller's array have no effect. Sorted, because the snap
        // search relies on ascending pairs.
        this.posicoes = posicoes.clone();
        Arrays.sort(this.posicoes);
    }

    public void setOnPosicaoAjustada(ISimpleCallback<Integer> onPosicaoAjustada) {
        this.onPosicaoAjustada = onPosicaoAjustada;
    }

    public void scrollToIndex(int index, boolean smooth) {
        // Does nothing during a touch, or when the index is past the last offset.
        if (posicoes != null && posicoes.length > index && !pressionado) {
            if (smooth) {
                smoothScroll(posicoes[index]);
            } else {
                // An instant jump removes any pending animation or snap so that neither moves the
                // view afterwards.
                handler.removeCallbacks(scrollPosicaoRunnable);
                handler.removeCallbacks(reajustarPosicaoRunnable);
                setScrollX(posicoes[index]);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // While the finger is down or moving, the smooth-scroll animation is stopped.
            pressionado = true;
            handler.removeCallbacks(scrollPosicaoRunnable);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressionado = false;

            if (posicoes != null && posicoes.length > 0) {
                // Release schedules one snap 100 ms later, replacing any pending one.
                handler.removeCallbacks(reajustarPosicaoRunnable);
                handler.postDelayed(reajustarPosicaoRunnable, 100);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Each scroll change cancels a pending snap. A new one is posted only for a change of at
        // most densidade pixels, as when a fling is almost over. Animation steps are 15 times
        // densidade, so they do not trigger it.
        handler.removeCallbacks(reajustarPosicaoRunnable);

        if (posicoes != null && posicoes.length > 0 && !pressionado && Math.abs(oldl - l) <= densidade) {
            handler.postDelayed(reajustarPosicaoRunnable, 100);
        }
    }

    public void smoothScroll(int posicao) {
        // A new target replaces the old one and restarts the tick loop from now.
        novaPosicao = posicao;
        handler.removeCallbacks(scrollPosicaoRunnable);
        handler.post(scrollPosicaoRunnable);
    }
}

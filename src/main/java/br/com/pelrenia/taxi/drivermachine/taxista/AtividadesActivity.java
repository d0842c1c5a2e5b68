/*
 * Shows the driver's activity screen: name, photo, categories, rating, ride count, online and
 * worked time, earnings and credit balance, plus per-day earnings bars for a week or month.
 * EstatisticasService fills the "today" figures on every resume and on credit pushes.
 * ResumoGanhosService fills the weekly and monthly summaries, which are cached per FiltroPeriodo
 * in a map and drawn into the bar chart. A show/hide toggle, kept in SharedPreferences, masks
 * money values, and the chart reads the cache again whenever the toggle changes. On the first
 * resume it also asks for pending reviews and may show a store-review card or an NPS card, whose
 * digit buttons open a modal that reports back through onActivityResult with request code 1510.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import br.com.pelrenia.taxi.drivermachine.BaseFragmentActivity;
import br.com.pelrenia.taxi.drivermachine.NPSReviewModalActivity;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.IPontoApoioReceiver;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.ISolicitacaoReceiver;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.IStatusChangeReceiver;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.PushObjFactory;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.EstatisticasObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.ObterFotoObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.ObterPendentesObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.ResumoGanhosObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.pelrenia.taxi.drivermachine.servico.EnviarAvaliacaoNPSService;
import br.com.pelrenia.taxi.drivermachine.servico.EstatisticasService;
import br.com.pelrenia.taxi.drivermachine.servico.ObterAvaliacoesPendentesService;
import br.com.pelrenia.taxi.drivermachine.servico.ObterFotoService;
import br.com.pelrenia.taxi.drivermachine.servico.RegistrarAcaoAppReviewService;
import br.com.pelrenia.taxi.drivermachine.servico.ResumoGanhosService;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;
import br.com.pelrenia.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.CustomChartMarker;
import br.com.pelrenia.taxi.drivermachine.util.ImageUtil;
import br.com.pelrenia.taxi.drivermachine.util.PeriodoView;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AtividadesActivity extends BaseFragmentActivity implements IPontoApoioReceiver, IStatusChangeReceiver, ISolicitacaoReceiver {

    /**
     * Filter codes handled by atualizarFiltro. Only "S" and "M" are compared there, so "H", null
     * and any other value all select the today layout.
     */
    public static final String FILTRO_HOJE = "H",
            FILTRO_SEMANAL = "S",
            FILTRO_MENSAL = "M";

    private RelativeLayout layExtrato;
    private RelativeLayout layGanhos;
    private RelativeLayout layCreditos;
    private RelativeLayout layResumo;
    private RelativeLayout layGrafico;

    private ConstraintLayout btnVisibilidade;

    private ConstraintLayout clHojeContent;
    private AppCompatImageView imgQtdCorridas;
    private AppCompatImageView imgAvisoCredito;

    private ProgressBar pbLoading;

    private ConstraintLayout layTabHoje;
    private ConstraintLayout layTabSemanal;
    private ConstraintLayout layTabMensal;

    LinearLayout layCorridasDia;
    private ConstraintLayout layResumoBody;

    TextView txtGanhosValue;
    TextView txtCreditosValue;
    TextView txtGanhosPeriodoValue;
    TextView txtTempoOnline;

    TextView txtHoje;
    TextView txtSemanal;
    TextView txtMensal;

    private View viewHoje;
    private View viewSemanal;
    private View viewMensal;

    PeriodoView periodoView;

    TextView txtQtdCorridasValue;
    TextView txtTempoTrabalhado;

    TextView txtDescontoMaximo;
    TextView txtPercDescontoMaximo;
    TextView txtCategoriasCondutor;
    TextView txtAvaliacao;

    TextView txtAvisoCreditos;

    private BarChart chartResumo;

    protected TextView txtTipoOperacao;
    protected TextView txtBandeira;

    private TextView txtResumoIndisponivel;

    private LayoutInflater mInflater;

    private FcmConfigObj configObj;

    TextView txtNomeCondutor;

    private ImageView imgFotoCondutor;

    private ImageView imgTempoOnline;

    private ImageView imgTempoTrabalhado;

    private ImageView imgStar;

    private ObterFotoService obterFotoService;

    /**
     * Summary responses keyed by period, so switching between periods already loaded needs no new
     * request. atualizarDadosResumoGanhos replaces the map when asked to clear it. A key may hold
     * a null response, and atualizarResumo() allows for that.
     */
    private Map<PeriodoView.FiltroPeriodo, ResumoGanhosObj.ResumoGanhosJson> cache = null;

    private ConfiguracaoTaxistaSetupObj configTaxistaObj;

    private SolicitacaoSetupObj solObj;

    /**
     * Number of entries in the last summary drawn. The x-axis formatter reads it, and a value of 7
     * switches the labels to weekday names.
     */
    private int chartResumoLength = 0;

    /**
     * Key in the "SHARED_PREFS" file for the show/hide toggle. When nothing is stored, the reads
     * default to true, so values start visible.
     */
    public static final String SHARED_PREFS_VISIBILIDADE_VALORES = "EstatisticasActivity_visibilidadeValores";
    boolean visibilidadeValores = true;

    private EstatisticasService estatisticasService;
    private ResumoGanhosService resumoGanhosService;

    private CardView layInAppReview;
    /**
     * True only for the first onResume of this instance. After that, pending reviews are fetched
     * only when solObj asks for it.
     */
    private boolean showInAppReview = true;

    private Button btnInAppReviewAvaliar;

    /**
     * NPS score buttons, indexed 0 to 10. Each index is also the button's tag and the score it
     * sends. The array stays null until apresentarNPSReviewPopup has run.
     */
    private Button[] npsDigits;

    private View viewSobreposicaoGanhosPeriodo;

    @Override
    protected void setContentView() {
        setContentView(R.layout.atividades_activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loads the configuration objects and creates the cache before super.onCreate runs.
        // exibirValores, called during view setup, reads the cache through atualizarResumo, so the
        // map must already exist then.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(getApplicationContext());
        cache = new HashMap<>();
        this.solObj = SolicitacaoSetupObj.carregar(this);
        this.configObj = FcmConfigObj.carregar(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Switches the screen between the today layout and the weekly or monthly layout. For "S" or
     * "M", it sets the period selector to the previous and current pair, with the current one as
     * default. It then expands the summary, blanks it and requests fresh data with the cache
     * cleared. It also hides the time rows and shows the chart and statement link. Any other value
     * shows the today figures and hides the chart.
     */
    private void atualizarFiltro(String filtro) {
        Typeface fontSemibold = ResourcesCompat.getFont(this, R.font.source_sans_pro_semibold);
        Typeface fontBold = ResourcesCompat.getFont(this, R.font.source_sans_pro_bold);

        if (filtro != null && filtro.equals(FILTRO_SEMANAL)) {
            periodoView.setVisibility(View.VISIBLE);
            periodoView.setPeriodos(PeriodoView.FiltroPeriodo.ULTIMA_SEMANA, PeriodoView.FiltroPeriodo.ESTA_SEMANA);
            periodoView.setPeriodoDefault(PeriodoView.FiltroPeriodo.ESTA_SEMANA);
            periodoView.setPeriodoAtual(PeriodoView.FiltroPeriodo.ESTA_SEMANA);
            Util.expand(layResumoBody);
            // Blanking first keeps bars from the previously selected tab from showing while the
            // new request is in flight. Passing true afterwards drops every cached period, so both
            // periods of the new tab are fetched again.
            atualizarViewResumo(null, periodoView.getPeriodoAtual());
            atualizarDadosResumoGanhos(true);

            txtHoje.setTextAppearance(this, R.style.PreTextColor);
            txtHoje.setTypeface(fontSemibold);
            viewHoje.setVisibility(View.GONE);

            txtSemanal.setTextAppearance(this, R.style.TextColor);
            txtSemanal.setTypeface(fontBold);
            viewSemanal.setVisibility(View.VISIBLE);

            txtMensal.setTextAppearance(this, R.style.PreTextColor);
            txtMensal.setTypeface(fontSemibold);
            viewMensal.setVisibility(View.GONE);

            txtTempoOnline.setVisibility(View.GONE);
            imgTempoOnline.setVisibility(View.GONE);

            txtTempoTrabalhado.setVisibility(View.GONE);
            imgTempoTrabalhado.setVisibility(View.GONE);

            layGrafico.setVisibility(View.VISIBLE);
            layResumo.setVisibility(View.GONE);
            layExtrato.setVisibility(View.VISIBLE);

            clHojeContent.setVisibility(View.GONE);

            txtGanhosValue.setVisibility(View.GONE);
            txtGanhosPeriodoValue.setVisibility(View.VISIBLE);
            // The overlay covers the period total while values are hidden, instead of removing the
            // text.
            viewSobreposicaoGanhosPeriodo.setVisibility(this.visibilidadeValores ? View.GONE : View.VISIBLE);
        } else if (filtro != null && filtro.equals(FILTRO_MENSAL)) {
            periodoView.setVisibility(View.VISIBLE);
            periodoView.setPeriodos(PeriodoView.FiltroPeriodo.ULTIMO_MES, PeriodoView.FiltroPeriodo.ESTE_MES);
            periodoView.setPeriodoDefault(PeriodoView.FiltroPeriodo.ESTE_MES);
            periodoView.setPeriodoAtual(PeriodoView.FiltroPeriodo.ESTE_MES);
            Util.expand(layResumoBody);
            atualizarViewResumo(null, periodoView.getPeriodoAtual());
            atualizarDadosResumoGanhos(true);

            txtHoje.setTextAppearance(this, R.style.PreTextColor);
            txtHoje.setTypeface(fontSemibold);
            viewHoje.setVisibility(View.GONE);

            txtSemanal.setTextAppearance(this, R.style.PreTextColor);
            txtSemanal.setTypeface(fontSemibold);
            viewSemanal.setVisibility(View.GONE);

            txtMensal.setTextAppearance(this, R.style.TextColor);
            txtMensal.setTypeface(fontBold);
            viewMensal.setVisibility(View.VISIBLE);

            txtTempoOnline.setVisibility(View.GONE);
            imgTempoOnline.setVisibility(View.GONE);

            txtTempoTrabalhado.setVisibility(View.GONE);
            imgTempoTrabalhado.setVisibility(View.GONE);

            layGrafico.setVisibility(View.VISIBLE);
            layResumo.setVisibility(View.GONE);
            layExtrato.setVisibility(View.VISIBLE);

            clHojeContent.setVisibility(View.GONE);

            txtGanhosValue.setVisibility(View.GONE);
            txtGanhosPeriodoValue.setVisibility(View.VISIBLE);
            viewSobreposicaoGanhosPeriodo.setVisibility(this.visibilidadeValores ? View.GONE : View.VISIBLE);
        } else {
            periodoView.setVisibility(View.GONE);
            // Today has a single period, and the selector is hidden, so the user cannot change it
            // here.
            periodoView.setPeriodos(PeriodoView.FiltroPeriodo.HOJE);

            txtHoje.setTextAppearance(this, R.style.TextColor);
            txtHoje.setTypeface(fontBold);
            viewHoje.setVisibility(View.VISIBLE);

            txtSemanal.setTextAppearance(this, R.style.PreTextColor);
            txtSemanal.setTypeface(fontSemibold);
            viewSemanal.setVisibility(View.GONE);

            txtMensal.setTextAppearance(this, R.style.PreTextColor);
            txtMensal.setTypeface(fontSemibold);
            viewMensal.setVisibility(View.GONE);

            // On the today tab the total is removed outright when values are hidden, unlike the
            // overlay used for the period total.
            txtGanhosValue.setVisibility(this.visibilidadeValores ? View.VISIBLE : View.GONE);
            txtGanhosPeriodoValue.setVisibility(View.GONE);

            // These texts stay empty until atualizarTempos has filled them, so the icons stay
            // hidden before the first statistics response arrives.
            if (txtTempoOnline.getText().toString().isEmpty()) {
                txtTempoOnline.setVisibility(View.GONE);
                imgTempoOnline.setVisibility(View.GONE);
            } else {
                txtTempoOnline.setVisibility(View.VISIBLE);
                imgTempoOnline.setVisibility(View.VISIBLE);
            }
            if (txtTempoTrabalhado.getText().toString().isEmpty()) {
                txtTempoTrabalhado.setVisibility(View.GONE);
                imgTempoTrabalhado.setVisibility(View.GONE);
            } else {
                txtTempoTrabalhado.setVisibility(View.VISIBLE);
                imgTempoTrabalhado.setVisibility(View.VISIBLE);
            }
            layResumo.setVisibility(View.VISIBLE);
            layExtrato.setVisibility(View.GONE);
            clHojeContent.setVisibility(View.VISIBLE);

            layGrafico.setVisibility(View.GONE);
            viewSobreposicaoGanhosPeriodo.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the driver's photo in the round image view. A URL, when present, is loaded by Glide
     * with a circle crop and a neutral icon on error. Without a URL, the photo id is parsed as an
     * integer, and only a positive id triggers a byte download through ObterFotoService. That
     * service is built once and reused by later calls. Nothing happens when the driver has no
     * photo record.
     */
    private void carregarFotoMotorista() {
        if (taxiObj.getFotoRosto() == null) {
            return;
        }

        if (Util.ehVazio(taxiObj.getFotoRosto().getUrl())) {
            if (Integer.parseInt(taxiObj.getFotoRosto().getId()) > 0) {
                if (obterFotoService == null) {
                    obterFotoService = new ObterFotoService(this, (err, ret) -> {
                        if (Util.ehVazio(err) && ret != null) {
                            ObterFotoObj fotoObj = (ObterFotoObj) ret;
                            if (fotoObj.getImageBytes() != null) {
                                try {
                                    // Decodes the bytes at the view's current size, so the view
                                    // should already be laid out when the response arrives.
                                    Bitmap bitmapOriginal = ImageUtil.getBitmapFromBlob(fotoObj.getImageBytes(), imgFotoCondutor.getWidth(), imgFotoCondutor.getHeight());
                                    Bitmap bitmap;
                                    // recorta o quadrado central da imagem
                                    if (bitmapOriginal.getWidth() >= bitmapOriginal.getHeight()) {

                                        bitmap = Bitmap.createBitmap(
                                                bitmapOriginal,
                                                bitmapOriginal.getWidth() / 2 - bitmapOriginal.getHeight() / 2,
                                                0,
                                                bitmapOriginal.getHeight(),
                                                bitmapOriginal.getHeight()
                                        );


                                    } else {
                                        bitmap = Bitmap.createBitmap(
                                                bitmapOriginal,
                                                0,
                                                bitmapOriginal.getHeight() / 2 - bitmapOriginal.getWidth() / 2,
                                                bitmapOriginal.getWidth(),
                                                bitmapOriginal.getWidth()
                                        );
                                    }
                                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                    // The radius is half the larger original side, for example 200
                                    // for 400x300. That is at least half of the cropped square's
                                    // side (150), so the corners round fully.
                                    roundedBitmapDrawable.setCornerRadius(Math.max(bitmapOriginal.getWidth(), bitmapOriginal.getHeight()) / 2.0f);
                                    imgFotoCondutor.setImageDrawable(roundedBitmapDrawable);


                                } catch (Throwable t) {
                                    // Any decode or crop failure is only logged, and the view
                                    // keeps its previous image.
                                    CrashUtil.logException(t);
                                }
                            }
                        }
                    });
                    // The download runs silently, with no progress dialog and no error message;
                    // failures just leave the placeholder.
                    obterFotoService.setShowProgress(false);
                    obterFotoService.setShowErrorMessage(false);
                }

                ObterFotoObj obterFotoObj = new ObterFotoObj();
                // The user id sent with the request is the push token, reloaded from storage here
                // rather than taken from configObj.
                obterFotoObj.setUser_id(FcmConfigObj.carregar(this).getToken());
                obterFotoObj.setId(taxiObj.getFotoRosto().getId());
                obterFotoService.enviar(obterFotoObj);
            }
        } else {
            Glide.with(this)
                    .load(taxiObj.getFotoRosto() != null ? taxiObj.getFotoRosto().getUrl() : R.drawable.ic_user_neutral)
                    .circleCrop()
                    .error(R.drawable.ic_user_neutral)
                    .into(imgFotoCondutor);
        }
    }

    @Override
    protected void inicializarView() {
        imgTempoOnline = findViewById(R.id.imgTempoOnline);
        imgTempoTrabalhado = findViewById(R.id.imgTempoTrabalhado);
        layGanhos = findViewById(R.id.layGanhos);
        layCreditos = findViewById(R.id.layCreditos);
        layResumo = findViewById(R.id.layResumo);
        viewSobreposicaoGanhosPeriodo = findViewById(R.id.viewSobreposicaoGanhosPeriodo);
        layGrafico = findViewById(R.id.layGrafico);
        layCorridasDia = findViewById(R.id.layCorridasDia);
        layResumoBody = findViewById(R.id.layResumoBody);

        txtGanhosValue = findViewById(R.id.txtGanhosValue);
        txtCreditosValue = findViewById(R.id.txtCreditosValue);
        txtGanhosPeriodoValue = findViewById(R.id.txtGanhosPeriodoValue);
        txtTempoOnline = findViewById(R.id.txtTempoOnline);
        txtQtdCorridasValue = findViewById(R.id.txtQtdCorridasValue);

        txtTempoTrabalhado = findViewById(R.id.txtTempoTrabalhado);
        layExtrato = findViewById(R.id.layExtrato);
        txtAvisoCreditos = findViewById(R.id.txtAvisoCreditos);

        imgQtdCorridas = findViewById(R.id.imgQtdCorridas);
        clHojeContent = findViewById(R.id.clHojeContent);


        layTabHoje = findViewById(R.id.layTabHoje);
        layTabSemanal = findViewById(R.id.layTabSemanal);
        layTabMensal = findViewById(R.id.layTabMensal);

        pbLoading = findViewById(R.id.pbLoading);

        imgAvisoCredito = findViewById(R.id.imgAvisoCreditos);

        imgFotoCondutor = findViewById(R.id.imgFotoCondutor);

        txtNomeCondutor = findViewById(R.id.txtNomeCondutor);
        txtNomeCondutor.setText(taxiObj.getNome());

        viewHoje = findViewById(R.id.viewHoje);
        viewSemanal = findViewById(R.id.viewSemanal);
        viewMensal = findViewById(R.id.viewMensal);

        txtHoje = findViewById(R.id.txtHoje);
        txtSemanal = findViewById(R.id.txtSemanal);
        txtMensal = findViewById(R.id.txtMensal);

        periodoView = findViewById(R.id.periodoView);
        // Changing period keeps the cache (false). Going back to a period already fetched redraws
        // from memory without a request.
        periodoView.setOnPeriodChangedListener(periodoAtual -> {
            atualizarViewResumo(null, periodoAtual);
            atualizarDadosResumoGanhos(false);
        });
        // Expanding the selector reloads the current period with the cache cleared. Collapsing
        // only hides the summary body.
        periodoView.setOnCollapseViewListener(isToCollapse -> {
            if (!isToCollapse) {
                Util.expand(layResumoBody);
                atualizarViewResumo(null, periodoView.getPeriodoAtual());
                atualizarDadosResumoGanhos(true);
            } else {
                layResumoBody.setVisibility(isToCollapse ? View.GONE : View.VISIBLE);
            }
        });

        txtCategoriasCondutor = findViewById(R.id.txtCategoriasCondutor);

        chartResumo = findViewById(R.id.chartResumo);

        chartResumo.getDescription().setEnabled(false);
        chartResumo.setNoDataText("");
        chartResumo.setDoubleTapToZoomEnabled(false);
        chartResumo.setScaleXEnabled(false);
        chartResumo.setScaleYEnabled(false);

        chartResumo.setFitBars(true); // make the x-axis fit exactly all bars

        chartResumo.setDrawBarShadow(false);
        chartResumo.setExtraOffsets(0, 30, 0, 5);

        // Highlights a touched bar only when its value is positive, so empty days show no marker.
        // Returning false lets the chart go on handling the touch itself.
        chartResumo.setOnTouchListener(new ChartTouchListener(chartResumo) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Highlight currentHighlight = chartResumo.getHighlightByTouchPoint(event.getX(), event.getY());
                if (currentHighlight != null && currentHighlight.getY() > 0) {
                    chartResumo.highlightValue(currentHighlight); //select current bar
                }

                return false;
            }
        });

        super.inicializarView();

        findViewById(R.id.btnBackHeader).setOnClickListener(v -> {

            onBackPressed();
        });

        btnVisibilidade = findViewById(R.id.btnVisibilidade);
        btnVisibilidade.setVisibility(View.VISIBLE);
        // Flips the current state. exibirValores then saves it and redraws every masked value.
        btnVisibilidade.setOnClickListener(v -> {
            exibirValores(!this.visibilidadeValores);
        });

        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.atividades);

        txtBandeira = findViewById(R.id.txtBandeira);
        txtTipoOperacao = findViewById(R.id.txtTipoOperacao);

        layGrafico = findViewById(R.id.layGrafico);

        txtResumoIndisponivel = findViewById(R.id.txtResumoIndisponivel);

        this.btnInAppReviewAvaliar = findViewById(R.id.btnInAppReviewAvaliar);

        // Closing the store-review card records a FECHAR action with no callbacks, and hides the
        // card without waiting for the server.
        findViewById(R.id.imgInAppReviewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registrarAcao(RegistrarAcaoAppReviewService.ACOES.FECHAR, null, null);
                fecharModalPopup();
            }
        });

        // Closing the NPS card sends a refusal (negado true) for this driver. The card is hidden
        // in the callback whatever the outcome, since no error message is shown.
        findViewById(R.id.imgNPSReviewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EnviarAvaliacaoNPSObj obj = new EnviarAvaliacaoNPSObj();
                obj.setTaxistaId(taxiObj.getTaxistaID());
                obj.setNegado(true);

                EnviarAvaliacaoNPSService service = new EnviarAvaliacaoNPSService(AtividadesActivity.this, new ICallback() {
                    @Override
                    public void callback(String erro, Serializable resposta) {
                        fecharModalPopup();
                    }
                });

                service.setShowErrorMessage(false);
                service.enviar(obj);
            }
        });

        // Restores the saved toggle. Applying it through exibirValores also writes it back and
        // redraws the chart from the cache.
        this.visibilidadeValores = getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_VISIBILIDADE_VALORES, true);
        exibirValores(this.visibilidadeValores);

        carregarFotoMotorista();

        imgStar = findViewById(R.id.imgStar);
        txtAvaliacao = findViewById(R.id.txtAvaliacao);

        // Joins the categories with ", ", for example {"A","B"} gives "A, B". An empty array gives
        // "" and hides the text. A null array leaves the view as the layout defines it.
        String[] categorias = taxiObj.getCategorias();
        if (categorias != null) {
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < categorias.length; index++) {
                if (index > 0)
                    builder.append(", ");

                builder.append(categorias[index]);
            }
            if (!Util.ehVazio(builder.toString())) {
                txtCategoriasCondutor.setVisibility(View.VISIBLE);
                txtCategoriasCondutor.setText(builder.toString());
            } else {
                txtCategoriasCondutor.setVisibility(View.GONE);
            }
        }
        // The today tab changes the filter only when the driver may see values. onStart hides the
        // weekly and monthly tabs in the other case, so then no tab switches the layout.
        layTabHoje.setOnClickListener(v -> {
            if(configTaxistaObj.isExibirValoresCondutor()){
                atualizarFiltro(FILTRO_HOJE);
            }
        });
        layTabSemanal.setOnClickListener(v -> atualizarFiltro(FILTRO_SEMANAL));
        layTabMensal.setOnClickListener(v -> atualizarFiltro(FILTRO_MENSAL));

        // The credits card always opens the statement for the current week, whatever tab is
        // selected.
        layCreditos.setOnClickListener(v -> {
            Intent intent = new Intent(AtividadesActivity.this, ExtratoActivity.class);
            intent.putExtra("EXTRATO_ACTIVITY_PERIODO", PeriodoView.FiltroPeriodo.ESTA_SEMANA);
            startActivity(intent);
        });

        layResumo.setOnClickListener(v -> {
            Intent meusGanhosIntent = new Intent(AtividadesActivity.this, MeusGanhosActivity.class);
            meusGanhosIntent.putExtra("MEUS_GANHOS_PERIODO", PeriodoView.FiltroPeriodo.HOJE.getSigla());
            startActivity(meusGanhosIntent);
        });
        // Passes the default period of the selected tab: ESTA_SEMANA on the weekly tab, ESTE_MES
        // on the monthly one, as set by atualizarFiltro.
        layExtrato.setOnClickListener(view -> {
            Intent meusGanhosIntent = new Intent(AtividadesActivity.this, MeusGanhosActivity.class);
            meusGanhosIntent.putExtra("MEUS_GANHOS_PERIODO", this.periodoView.getPeriodoDefault().getSigla());
            startActivity(meusGanhosIntent);
        });
        // Configured before atualizarFiltro, so the marker and axis formatter exist before any
        // data is drawn.
        configurarGrafico(R.layout.custom_marker_view_entregas, Util.getTextColor(this));

        atualizarFiltro(null);

        atualizarViewResumo(null, periodoView.getPeriodoAtual());
    }

    /**
     * Sets up the summary bar chart: a value marker bound to the chart, bottom x-axis labels in
     * the given text colour, and a hidden left axis starting at 0. The right axis and legend are
     * off, and dragging is disabled. Together with the zoom settings in inicializarView, this
     * makes the chart static apart from highlighting.
     */
    private void configurarGrafico(int markerViewLayout, int textColor) {
        CustomChartMarker mv = new CustomChartMarker(this, markerViewLayout);
        // Bind the marker to the chart
        mv.setChartView(chartResumo);

        XAxis xAxis = chartResumo.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(textColor);
        xAxis.setAxisLineColor(textColor);
        xAxis.setSpaceMax(0.2f);
        xAxis.setSpaceMin(0.2f);
        xAxis.setTextSize(14);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Seven entries are labelled as a week starting Monday, so index 0 gives "Seg" and
                // index 6 gives "Dom". Any other length gives a 1-based day number, so index 4
                // gives "5". chartResumoLength must be set before the chart renders, which
                // atualizarResumo does before setData.
                if (chartResumoLength == 7) {
                    String[] days = new String[]{"Seg", "Ter", "Qua", "Qui", "Sex", "Sab", "Dom"};
                    return days[(int) value];
                } else {
                    return String.format("%d", (int) value + 1);
                }
            }
        });

        YAxis leftAxis = chartResumo.getAxisLeft();

        leftAxis.setEnabled(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        // With the minimum pinned at 0, bars grow from the axis line even when every value is
        // small or zero.
        leftAxis.setDrawZeroLine(true);
        leftAxis.setAxisMinimum(0f);


        YAxis rightAxis = chartResumo.getAxisRight();
        rightAxis.setEnabled(false);

        chartResumo.setClickable(false);
        chartResumo.setDragXEnabled(false);
        chartResumo.setDragYEnabled(false);
        chartResumo.setDrawGridBackground(false);
        chartResumo.setMarker(mv);

        Legend legend = chartResumo.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Applies and saves the show/hide state. It swaps the overlays and today total, recolours the
     * credit balance and changes the eye icon. It then persists the flag with apply() and redraws
     * the chart from the cache, so the bar colour and highlight follow the new state.
     */
    private void exibirValores(boolean visivel) {
        this.visibilidadeValores = visivel;

        findViewById(R.id.viewSobreposicaoSaldo).setVisibility(this.visibilidadeValores ? View.GONE : View.VISIBLE);
        findViewById(R.id.viewSobreposicaoGanhos).setVisibility(this.visibilidadeValores ? View.GONE : View.VISIBLE);
        findViewById(R.id.txtGanhosValue).setVisibility(this.visibilidadeValores ? View.VISIBLE : View.GONE);
        viewSobreposicaoGanhosPeriodo.setVisibility(this.visibilidadeValores ? View.GONE : View.VISIBLE);

        colorirSaldoCreditos();

        // The icon shows the action on offer: the crossed eye while values are visible, the open
        // eye while they are hidden.
        findViewById(R.id.imgVisibilidade).setBackground(ContextCompat.getDrawable(this, this.visibilidadeValores ? R.drawable.ic_eye_invisible : R.drawable.ic_eye_visible));
        SharedPreferences.Editor editor = getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_VISIBILIDADE_VALORES, this.visibilidadeValores);
        editor.apply();

        atualizarResumo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Drivers not allowed to see values lose the earnings, credits, summary, repasse card and
        // the weekly and monthly tabs. This runs on every start, after the views were bound.
        if (!configTaxistaObj.isExibirValoresCondutor()) {
            layGanhos.setVisibility(View.GONE);
            layCreditos.setVisibility(View.GONE);
            layResumo.setVisibility(View.GONE);
            btnVisibilidade.setVisibility(View.GONE);
            findViewById(R.id.cardRepasse).setVisibility(View.GONE);
            findViewById(R.id.layTabSemanal).setVisibility(View.GONE);
            findViewById(R.id.layTabMensal).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Both services are cleared before the check below. The null test therefore always passes,
        // and every resume sends a new statistics request with a progress dialog.
        this.estatisticasService = null;
        this.resumoGanhosService = null;
        super.onResume();
        mc.addClientReceiver(this);
        // loggedOut is inherited. When it is set, the screen closes instead of loading data.
        if (loggedOut) {
            this.finish();
        } else {
            ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(this);

            // Pending reviews are requested on the first resume, or when solObj flags it. Both
            // flags are then cleared, so later resumes skip the request unless the flag is set
            // again.
            if (showInAppReview || solObj.getShowAppReview()) {
                obterAvaliacoesPendentes();
                showInAppReview = false;
                solObj.setShowAppReview(false);
            }

            if (!isPaused) {
                if (this.estatisticasService == null) {
                    atualizarDadosEstatisticas(true);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Running maxima of the online and worked times received. They only grow, so a smaller later
     * value does not shrink the displayed time.
     */
    int currentTempoOnline = 0;
    int currentTempoTrabalhado = 0;

    /**
     * Requests today's statistics. The service and its callback are built once per service
     * instance, and onResume clears that instance, so each resume builds a new one. On success,
     * the credit and earnings balances are copied into taxiObj and the views are refreshed. On
     * failure, the period label shows "unavailable" and a message appears only when there is error
     * text.
     */
    private void atualizarDadosEstatisticas(boolean showProgress) {
        if (this.estatisticasService == null) {
            this.estatisticasService = new EstatisticasService(this, (err, ret) -> {
                boolean ok = false;
                if (ret != null) {
                    EstatisticasObj obj = (EstatisticasObj) ret;
                    if (obj.isSuccess()) {
                        ok = true;

                        taxiObj.setSaldoCreditos(obj.getResponse().getSaldoCreditos());
                        taxiObj.setSaldoGanhos(obj.getResponse().getSaldoGanhos());

                        atualizarViews(obj.getResponse());
                    } else if (Util.ehVazio(err) && obj.getValidationErrors() != null && obj.getValidationErrors().length > 0) {
                        err = obj.getValidationErrors()[0].getMessage();
                    }
                }
                if (!ok) {
                    periodoView.setPeriodoDia(getString(R.string.indisponivel));
                    if (!Util.ehVazio(err))
                        Util.showMessageAviso(this, err);
                }
            });
        }

        EstatisticasObj obj = new EstatisticasObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setUser_id(this.configObj.getToken());

        this.estatisticasService.setProgressCancelable(true);
        this.estatisticasService.setShowProgress(showProgress);

        this.estatisticasService.enviar(obj);
    }

    /**
     * Loads the summary for the selected period. A cache hit is drawn at once. A miss builds a new
     * service per call and shows the spinner only when enviar reports the request as sent. The
     * response is stored under the period the server returns, not the one requested. If the user
     * switched periods meanwhile, it is cached but not drawn. Example: a request for ESTA_SEMANA
     * returns after the user chose ULTIMA_SEMANA, so it is stored and the method returns.
     */
    private void atualizarDadosResumoGanhos(boolean limparCache) {
        if (limparCache || cache == null) {
            cache = new HashMap<>();
        }
        if (cache.containsKey(periodoView.getPeriodoAtual())) {
            atualizarViewResumo(cache.get(periodoView.getPeriodoAtual()), periodoView.getPeriodoAtual());
        } else {
            this.resumoGanhosService = new ResumoGanhosService(this, (err, ret) -> {
                pbLoading.setVisibility(View.GONE);
                boolean erroConexao = false;
                String returnErr = null;
                if (ret != null) {
                    ResumoGanhosObj obj = (ResumoGanhosObj) ret;
                    if (obj.isSuccess()) {
                        PeriodoView.FiltroPeriodo key = PeriodoView.FiltroPeriodo.getFiltroPeriodoFromSigla(obj.getPeriodo());
                        cache.put(key, obj.getResponse());
                        if (key != periodoView.getPeriodoAtual()) {
                            // The early return also skips the error branch, so a late response
                            // never marks the visible period as unavailable.
                            return;
                        } else {
                            atualizarViewResumo(obj.getResponse(), key);
                            erroConexao = false;
                        }
                    } else {
                        erroConexao = true;
                        if (obj.getValidationErrors() != null && obj.getValidationErrors().length > 0) {
                            returnErr = obj.getValidationErrors()[0].getMessage();
                        }
                    }
                } else {
                    erroConexao = true;
                }
                // On failure, the label reads "unavailable", the text explains why, and the chart
                // is emptied with a null summary.
                if (erroConexao) {
                    periodoView.setPeriodoDia(getString(R.string.indisponivel));
                    if (!Util.ehVazio(returnErr))
                        txtResumoIndisponivel.setText(getString(R.string.erroObterDados, returnErr));
                    else
                        txtResumoIndisponivel.setText(getString(R.string.dadosIndisponiveis));
                    atualizarResumo(null, true);
                }
            });
            // Errors are shown in txtResumoIndisponivel rather than as a dialog, and progress
            // appears as the inline spinner instead.
            this.resumoGanhosService.setShowErrorMessage(false);
            ResumoGanhosObj obj = new ResumoGanhosObj();
            obj.setTaxista_id(taxiObj.getTaxistaID());
            obj.setPeriodo(periodoView.getPeriodoAtual());
            obj.setUser_id(this.configObj.getToken());

            this.resumoGanhosService.setShowProgress(false);

            if (this.resumoGanhosService.enviar(obj))
                pbLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the today figures from a statistics response: earnings, ride count, credit warnings,
     * rating, credit balance and times. It also updates the stored driver photo URL and name when
     * the server reports new ones. A null response leaves everything unchanged.
     */
    private void atualizarViews(EstatisticasObj.EstatisticasJson response) {
        if (response == null) return;

        String siglaMoeda = configTaxistaObj.getSiglaMoeda();
        txtGanhosValue.setText(Util.formatarMoeda(response.getSaldoGanhos(), siglaMoeda));
        int qtdCorridas = 0;
        if (response.getQuantidade_corridas_hoje() != null) {
            qtdCorridas = response.getQuantidade_corridas_hoje();
        }

        // Only counts above 1 use the plural string, so 0 and 1 both use the singular one.
        if (qtdCorridas > 1) {
            txtQtdCorridasValue.setText(Util.getDynamicString(this, R.string.corridas_finalizadas, qtdCorridas));
        } else {
            txtQtdCorridasValue.setText(Util.getDynamicString(this, R.string.corrida_finalizada, qtdCorridas));
        }

        imgQtdCorridas.setBackground(ContextCompat.getDrawable(this, Util.getIconeOperacaoCinza(this)));

        // The no-credit warning takes precedence over the recharge warning when both flags are
        // set, the same order colorirSaldoCreditos uses.
        if (taxiObj.isAvisoCreditoSemCredito()) {
            txtAvisoCreditos.setText(getString(R.string.saldo_esta_abaixo));
            txtAvisoCreditos.setVisibility(View.VISIBLE);
        } else if (taxiObj.isAvisoCreditoAcionarRecarga()) {
            txtAvisoCreditos.setText(getString(R.string.saldo_esta_esgotando));
            txtAvisoCreditos.setVisibility(View.VISIBLE);
        } else {
            txtAvisoCreditos.setVisibility(View.GONE);
        }

        txtAvaliacao.setText(String.format("%1$.1f", response.getMedia_avaliacoes()));

        // The rating is hidden when it is zero or the driver does only deliveries. Otherwise it
        // has one decimal place, for example 4.75 gives "4.8", with the separator of the default
        // locale.
        if (response.getMedia_avaliacoes().doubleValue() == 0 || configTaxistaObj.isFaz_somente_entregas()) {
            txtAvaliacao.setText("");
            txtAvaliacao.setVisibility(View.GONE);
            imgStar.setVisibility(View.GONE);

        } else {
            txtAvaliacao.setText(String.format("%1$.1f", response.getMedia_avaliacoes()));
            txtAvaliacao.setVisibility(View.VISIBLE);
            imgStar.setVisibility(View.VISIBLE);
        }
        // The credit card appears only when the driver may see values and the response carries a
        // credit balance.
        if (configTaxistaObj.isExibirValoresCondutor()) {
            if (response.hasSaldoCreditos()) {
                layCreditos.setVisibility(View.VISIBLE);
                txtCreditosValue.setText(Util.formatarMoeda(response.getSaldoCreditos(), siglaMoeda));
                colorirSaldoCreditos();
            } else {
                layCreditos.setVisibility(View.GONE);
            }
        } else {
            layCreditos.setVisibility(View.GONE);
        }


        atualizarTempos(response);

        // The photo is reloaded only when the server URL differs from the stored one. With no
        // stored photo, a record with a null id and the new URL is created. In both cases taxiObj
        // is saved first, and the non-empty URL sends carregarFotoMotorista down the Glide path.
        if (!Util.ehVazio(response.getFotoRostoUrl())) {
            if (taxiObj.getFotoRosto() == null || !response.getFotoRostoUrl().equals(taxiObj.getFotoRosto().getUrl())) {
                if (taxiObj.getFotoRosto() == null) {
                    BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo fotoAnexo = new BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo(null, response.getFotoRostoUrl());
                    taxiObj.setFotoRosto(fotoAnexo);
                } else {
                    taxiObj.getFotoRosto().setUrl(response.getFotoRostoUrl());
                }
                taxiObj.salvar(this);
                carregarFotoMotorista();
            }
        }
        // Keeps the stored name in step with the server and saves it before updating the header
        // text.
        if (!Util.ehVazio(response.getNomeTaxista()) && !response.getNomeTaxista().equals(taxiObj.getNome())) {
            taxiObj.setNome(response.getNomeTaxista());
            taxiObj.salvar(this);
            txtNomeCondutor.setText(taxiObj.getNome());
        }
    }

    /**
     * Shows online and worked time from the running maxima. A null or non-positive value in a
     * response hides that row, even if a larger value was shown before. The stored value is
     * multiplied by 60 and passed as text to Util.formataTempo, so 90 becomes "5400".
     */
    private void atualizarTempos(EstatisticasObj.EstatisticasJson response) {

        if (response.getTempoOnline() != null && response.getTempoOnline() > 0) {
            if (response.getTempoOnline() > currentTempoOnline)
                currentTempoOnline = response.getTempoOnline();

            imgTempoOnline.setVisibility(View.VISIBLE);
            txtTempoOnline.setText(getString(R.string.min_online, Util.formataTempo(this, String.format("%d", Math.round(currentTempoOnline * 60)))));
            txtTempoOnline.setVisibility(View.VISIBLE);
        } else {
            txtTempoOnline.setVisibility(View.GONE);
            imgTempoOnline.setVisibility(View.GONE);
        }

        if (response.getTempoTrabalhado() != null && response.getTempoTrabalhado() > 0) {
            if (response.getTempoTrabalhado() > currentTempoTrabalhado)
                currentTempoTrabalhado = response.getTempoTrabalhado();
            imgTempoTrabalhado.setVisibility(View.VISIBLE);
            txtTempoTrabalhado.setText(getString(R.string.min_trabalhado, Util.formataTempo(this, String.format("%d", Math.round(currentTempoTrabalhado * 60)))));
            txtTempoTrabalhado.setVisibility(View.VISIBLE);
        } else {
            txtTempoTrabalhado.setVisibility(View.GONE);
            imgTempoTrabalhado.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the credit-balance colour. Red shades mark no credit, orange shades mark a needed
     * recharge, and the normal text colour is used otherwise, each with a dark-mode variant. While
     * values are hidden, the text turns transparent instead of disappearing, so the card keeps its
     * size under the overlay.
     */
    private void colorirSaldoCreditos() {
        boolean isDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;

        int color;
        if (taxiObj.isAvisoCreditoSemCredito()) {
            if (isDarkMode)
                color = ContextCompat.getColor(this, R.color.destructive4);
            else
                color = ContextCompat.getColor(this, R.color.destructive6);

            imgAvisoCredito.setColorFilter(color);
            imgAvisoCredito.setVisibility(View.VISIBLE);
        } else if (taxiObj.isAvisoCreditoAcionarRecarga()) {
            if (isDarkMode)
                color = ContextCompat.getColor(this, R.color.orange1);
            else
                color = ContextCompat.getColor(this, R.color.orange2);

            imgAvisoCredito.setColorFilter(color);
            imgAvisoCredito.setVisibility(View.VISIBLE);
        } else {
            color = Util.getTextColor(this);
            imgAvisoCredito.setVisibility(View.GONE);
        }
        txtCreditosValue.setTextColor(this.visibilidadeValores ? color : getResources().getColor(R.color.transparente));
    }

    /**
     * Updates the period total and date label, then the chart. A null response blanks the total
     * and clears the chart. For months, the label is the month of the start date. For other
     * periods it is "start - end" in abbreviated form, and it is empty when the response has no
     * summary.
     */
    private void atualizarViewResumo(ResumoGanhosObj.ResumoGanhosJson response, PeriodoView.FiltroPeriodo periodoAtual) {
        if (response == null) {
            txtGanhosPeriodoValue.setText("");
            atualizarResumo(null, false);
        } else {
            String siglaMoeda = configTaxistaObj.getSiglaMoeda();
            txtGanhosPeriodoValue.setText(Util.formatarMoeda(response.getSaldoGanhosPeriodo(), siglaMoeda));

            if (response.hasResumo()) {
                if (PeriodoView.FiltroPeriodo.ESTE_MES.getSigla().equals(periodoAtual.getSigla()) || PeriodoView.FiltroPeriodo.ULTIMO_MES.getSigla().equals(periodoAtual.getSigla()))
                    periodoView.setPeriodoDia(Util.getDataMesExtenso(response.getPeriodoInicio()));
                else
                    periodoView.setPeriodoDia(String.format("%s - %s", Util.getDataFormatadaAbrev(response.getPeriodoInicio()), Util.getDataFormatadaAbrev(response.getPeriodoFim())));
            } else {
                periodoView.setPeriodoDia("");
            }

            atualizarResumo(response.getResumo(), false);
        }
    }

    /**
     * Redraws the chart from the cache for the current period. It does nothing when that period
     * was never fetched or its cached response is null.
     */
    private void atualizarResumo() {
        if (cache.containsKey(periodoView.getPeriodoAtual())) {
            ResumoGanhosObj.ResumoGanhosJson periodo = cache.get(periodoView.getPeriodoAtual());

            if (periodo == null) {
                return;
            }

            atualizarResumo(periodo.getResumo(), false);
        }
    }

    /**
     * Draws the daily bars. A null summary replaces existing data with an empty set, and only when
     * the chart already has data. Otherwise each day becomes bar i with height valor. The bar
     * whose date falls within the last 24 hours is marked as today. When no bar qualifies, the
     * index is set one past the last bar. That bar is highlighted only while values are visible.
     */
    private synchronized void atualizarResumo(ResumoGanhosObj.ResumoGanhos[] resumo, boolean erroConexao) {
        if (resumo == null) {
            if (this.chartResumo != null && this.chartResumo.getBarData() != null) {
                // empty dataset clears the chart
                ArrayList<BarEntry> entradas = new ArrayList<>();

                BarDataSet set1 = new BarDataSet(entradas, "Dia");

                BarData data = new BarData(set1);
                chartResumo.setData(data);
                chartResumo.invalidate();
            }
        } else {
            List<BarEntry> entradas = new ArrayList<>();
            int indiceAtual = -1;
            this.chartResumoLength = resumo.length;
            long hoje = System.currentTimeMillis();

            for (int i = 0; i < chartResumoLength; i++) {
                Date data = Util.getDateFromString(resumo[i].getData(), "yyyy-MM-dd");

                // Hours are truncated, and future dates give negative values. Example: at 15:00, a
                // date parsed as today at midnight gives 15 and matches, while yesterday gives 39
                // and does not.
                long timeDiffHours = TimeUnit.MILLISECONDS.toHours(hoje - data.getTime());
                if (timeDiffHours >= 0 && timeDiffHours < 24) {
                    indiceAtual = i;
                }

                entradas.add(new BarEntry(i, resumo[i].getValor().floatValue()));
            }
            if (indiceAtual < 0) {
                indiceAtual = chartResumoLength;
            }
            BarDataSet set1 = new BarDataSet(entradas, "Dia");
            // While values are hidden, bars are painted transparent, so the animation still runs
            // but nothing shows.
            set1.setColors(new int[]{getResources().getColor(this.visibilidadeValores ? R.color.primary5 : R.color.transparente)});
            set1.setHighLightColor(getResources().getColor(R.color.primary6));
            set1.setHighLightAlpha(255);
            set1.setDrawValues(false);
            BarData data = new BarData(set1);
            data.setBarWidth(0.7f); // set custom bar width
            chartResumo.setData(data);
            chartResumo.animateY(700, Easing.EaseOutCirc);
            chartResumo.invalidate();

            if (this.visibilidadeValores) {
                Highlight hl = new Highlight(indiceAtual, 0f, 0);
                chartResumo.highlightValue(hl, true);
            } else {
                chartResumo.highlightValue(null);
            }
        }
    }

    /**
     * Only credit-operation pushes refresh the statistics, posted through the handler and without
     * a progress dialog. Returning false leaves the notification for other receivers.
     */
    @Override
    public boolean notificationCallback(final Object notificationData) {
        if (notificationData instanceof PushPayloadObj) {
            if (PushObjFactory.isMchPayOperacaoCredito((PushPayloadObj) notificationData)) {
                handler.post(() -> atualizarDadosEstatisticas(false));
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // 1510 is the request code used when the NPS modal is opened from a digit button.
        if (reqCode == 1510) {
            if (resultCode == Activity.RESULT_OK) {
                boolean fecharPopup = data.getBooleanExtra("DEVE_FECHAR_POPUP_MODAL", false);
                int npsDigitoSelecionado = data.getIntExtra("NPS_DIGITO_SELECIONADO", -1);

                if (fecharPopup) {
                    fecharModalPopup();
                }

                // Mirrors the score chosen in the modal on the keypad. The index must be between 0
                // and 10, and npsDigits was filled when the popup was built.
                if (npsDigitoSelecionado > -1) {
                    for (Button digit : this.npsDigits) {
                        digit.setSelected(false);
                    }

                    this.npsDigits[npsDigitoSelecionado].setSelected(true);
                }
            }
        }
    }

    /**
     * Asks the server which review prompts are pending. The store-review card wins. The NPS prompt
     * is considered only when the store card is not shown and the server flags NPS. Any exception
     * while reading the response, or any error text, hides the store card.
     */
    private void obterAvaliacoesPendentes() {
        this.layInAppReview = findViewById(R.id.layInAppReview);

        ObterAvaliacoesPendentesService service = new ObterAvaliacoesPendentesService(this, new ICallback() {
            @Override
            public void callback(String erro, Serializable resposta) {

                if (resposta != null) {
                    try {
                        ObterPendentesObj obj = (ObterPendentesObj) resposta;
                        if (obj.isSuccess()) {
                            if (obj.getResponse().getAppReview().isMostrar()) {
                                apresentarInAppReviewPopup();
                            } else {
                                layInAppReview.setVisibility(View.GONE);

                                if (obj.getResponse().isNps_mostrar()) {
                                    verificarNPSAcaoPendenteMostrarPopup();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        CrashUtil.logException(ex);
                        layInAppReview.setVisibility(View.GONE);
                    }
                }

                if (!Util.ehVazio(erro)) {
                    layInAppReview.setVisibility(View.GONE);
                }
            }
        });

        ObterPendentesObj obj = new ObterPendentesObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());

        service.setShowErrorMessage(false);

        service.enviar(obj);
    }

    /**
     * When an NPS answer was saved locally as pending, it is re-sent quietly (score parsed from
     * the first entry, justification from the second) instead of showing the popup. Only a
     * successful send resets the pending state to NONE. Otherwise the popup is shown.
     */
    private void verificarNPSAcaoPendenteMostrarPopup() {
        NPSAcaoPendenteEnum acaoPendente = taxiObj.getNPSAcaoPendente(this);
        if (acaoPendente == NPSAcaoPendenteEnum.PENDING) {
            String[] pendente = taxiObj.getNPSRespostaPendente(this);
            EnviarAvaliacaoNPSObj obj = new EnviarAvaliacaoNPSObj();
            obj.setTaxistaId(taxiObj.getTaxistaID());
            obj.setNegado(false);
            obj.setNota(Integer.parseInt(pendente[0]));
            obj.setJustificativa(pendente[1]);

            EnviarAvaliacaoNPSService service = new EnviarAvaliacaoNPSService(AtividadesActivity.this, new ICallback() {
                @Override
                public void callback(String erro, Serializable resposta) {
                    boolean sucesso = false;
                    if (resposta != null) {
                        EnviarAvaliacaoNPSObj obj = (EnviarAvaliacaoNPSObj) resposta;
                        sucesso = obj.isSuccess();
                    }

                    if (sucesso) {
                        taxiObj.setNPSAcaoPendente(AtividadesActivity.this, NPSAcaoPendenteEnum.NONE);
                    }
                }
            });

            service.setShowErrorMessage(false);
            service.enviar(obj);
        } else {
            apresentarNPSReviewPopup();
        }
    }

    /**
     * Closes whichever card is open. The store-review card is hidden when visible. Otherwise the
     * NPS card is hidden, so only one card closes per call.
     */
    private void fecharModalPopup() {
        View layModalPopup = findViewById(R.id.layInAppReview);

        if (layModalPopup.getVisibility() == View.INVISIBLE || layModalPopup.getVisibility() == View.GONE) {
            layModalPopup = findViewById(R.id.layNPSReview);
        }

        layModalPopup.setVisibility(View.GONE);
    }

    /**
     * Shows the store-review card. Tapping rate records AVALIAR. On success it opens the store
     * page for this package, and a missing store app is only logged. On failure it shows a
     * message. The card is hidden immediately either way.
     */
    private void apresentarInAppReviewPopup() {
        layInAppReview.setVisibility(View.VISIBLE);

        btnInAppReviewAvaliar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registrarAcao(RegistrarAcaoAppReviewService.ACOES.AVALIAR, new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            CrashUtil.logException(ex);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Util.showMessageAviso(AtividadesActivity.this, R.string.nao_conseguimos_comunicar_loja);
                    }
                });

                layInAppReview.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the NPS card with 11 score buttons. The keypad stays invisible until after layout,
     * when the button widths are set. Width in dp = (screen width - 24 - 65 - 50) / 6, capped at
     * 46. A 360 dp screen gives 221 / 6 ≈ 36.8 dp, or 73 px at density 2. A 480 dp screen gives
     * about 56.8 dp, which the cap cuts to 46.
     */
    private void apresentarNPSReviewPopup() {
        CardView layNPSReview = this.findViewById(R.id.layNPSReview);
        layNPSReview.setVisibility(View.VISIBLE);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final View layTecladoNumerico = findViewById(R.id.layNPSReviewTecladoNumerico);

        layTecladoNumerico.setVisibility(View.INVISIBLE);

        layTecladoNumerico.setPadding(0,
                (int) (15 * displayMetrics.density),
                0,
                (int) (20 * displayMetrics.density));

        this.npsDigits = new Button[]{
                findViewById(R.id.btnTecladoNumericoDigito0),
                findViewById(R.id.btnTecladoNumericoDigito1),
                findViewById(R.id.btnTecladoNumericoDigito2),
                findViewById(R.id.btnTecladoNumericoDigito3),
                findViewById(R.id.btnTecladoNumericoDigito4),
                findViewById(R.id.btnTecladoNumericoDigito5),
                findViewById(R.id.btnTecladoNumericoDigito6),
                findViewById(R.id.btnTecladoNumericoDigito7),
                findViewById(R.id.btnTecladoNumericoDigito8),
                findViewById(R.id.btnTecladoNumericoDigito9),
                findViewById(R.id.btnTecladoNumericoDigito10)
        };

        View.OnClickListener digitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the button's index, set below. The tapped score is selected alone and
                // sent to the modal.
                int npsDigito = (Integer) view.getTag();

                for (int i = 0; i < npsDigits.length; i++) {
                    npsDigits[i].setSelected(i == npsDigito);
                }

                Intent modal = new Intent(AtividadesActivity.this, NPSReviewModalActivity.class);
                modal.putExtra("NPS_DIGITO_SELECIONADO", npsDigito);

                startActivityForResult(modal, 1510);
                AtividadesActivity.this.overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
            }
        };


        // Tags 0 to 10 match the array index and the score, which onActivityResult relies on to
        // reselect a button.
        for (int i = 0; i < npsDigits.length; i++) {
            npsDigits[i].setTag(i);
            npsDigits[i].setOnClickListener(digitClickListener);
        }

        layNPSReview.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                dpWidth = dpWidth - (12 * 2) - 65 - (50);
                dpWidth = dpWidth / 6.0f;

                if (dpWidth > 46) {
                    dpWidth = 46;
                }

                for (Button btn : npsDigits) {
                    ViewGroup.LayoutParams params = btn.getLayoutParams();
                    params.width = (int) (dpWidth * displayMetrics.density);
                    btn.setLayoutParams(params);
                }

                layTecladoNumerico.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Records a review action by its enum name. A successful response hides the store card and
     * runs onSuccess, then stops. In every other case, including success with a null onSuccess,
     * onError runs when it is given. With both callbacks null, as on close, only the card-hiding
     * step can happen.
     */
    private void registrarAcao(RegistrarAcaoAppReviewService.ACOES acao, Runnable onSuccess, Runnable onError) {
        RegistrarAcaoAppReviewService service = new RegistrarAcaoAppReviewService(this, new ICallback() {
            @Override
            public void callback(String erro, Serializable resposta) {
                if (resposta != null) {
                    RegistrarAcaoAppReviewObj obj = (RegistrarAcaoAppReviewObj) resposta;

                    if (obj.isSuccess()) {
                        layInAppReview.setVisibility(View.GONE);

                        if (onSuccess != null) {
                            onSuccess.run();
                            return;
                        }
                    }
                }
                if (onError != null) {
                    onError.run();
                }
            }
        });

        RegistrarAcaoAppReviewObj obj = new RegistrarAcaoAppReviewObj();
        obj.setTaxista_id(this.taxiObj.getTaxistaID());
        obj.setAcao(acao.name());

        service.setShowErrorMessage(false);
        service.enviar(obj);
    }
}

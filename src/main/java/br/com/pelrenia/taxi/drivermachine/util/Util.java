/*
 * Static helpers shared across the app, holding no state beyond constants: settings and resource
 * reads, emptiness and number checks, date text in two server patterns, money and distance text in
 * the pt-BR locale, dialogs, notifications and logging, and point-in-polygon tests for the dynamic
 * areas. Several build on each other: getDataFormatada relies on getDateFromString and
 * getSafeString, getSQLDate on ehVazio, and the polygon tests convert vertex rows through
 * AreasDinamicasUtil.converterArrayVertices. Each parse or format creates its own
 * SimpleDateFormat, so no formatter is shared between threads.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class Util {

    private static final String TAG_CORRIDA = "LogCorrida";
    private static final String TAG_CADASTRO = "LogCadastro";

    /**
     * The API's base address: the "url_api" setting when one is stored, the app's resource otherwise.
     */
    public static String getURL(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("url_api", ctx.getString(R.string.url_api));
    }

    /**
     * Whether the context is an activity still alive, or any other context.
     */
    public static boolean isRunning(Context ctx) {
        // An activity counts only until it is finishing or destroyed; a null context gives false
        // and any other context, such as the application, gives true.
        if (ctx instanceof Activity) {
            return !((Activity) ctx).isFinishing() && !((Activity) ctx).isDestroyed();
        }
        return ctx != null;
    }

    /**
     * Only strings, object arrays and collections can be empty: "  " is empty after trim, but an
     * empty int[] or an empty Map matches none of these checks and gives false, as does every
     * other non-null value.
     */
    public static boolean ehVazio(Object valor) {
        if (valor == null) {
            return true;
        }
        if (valor instanceof String) {
            return ((String) valor).trim().isEmpty();
        }
        if (valor instanceof Object[]) {
            return ((Object[]) valor).length == 0;
        }
        if (valor instanceof Collection) {
            return ((Collection<?>) valor).isEmpty();
        }
        return false;
    }

    /**
     * The overloads all funnel into the String-and-callback one, resolving a resource id with
     * getString first; the callback may be null.
     */
    public static void showMessageAviso(Context ctx, int resId) {
        showMessageAviso(ctx, resId, null);
    }

    public static void showMessageAviso(Context ctx, String mensagem) {
        showMessageAviso(ctx, mensagem, null);
    }

    public static void showMessageAviso(Context ctx, int resId, ICallback callback) {
        showMessageAviso(ctx, ctx.getString(resId), callback);
    }

    public static void showMessageAviso(Context ctx, String mensagem, ICallback callback) {
        Dialog.message(ctx, mensagem, callback).show();
    }

    /**
     * The log of the ride in progress goes to the device log.
     */
    public static void addDataLogCorridaAndamento(String mensagem) {
        Log.d(TAG_CORRIDA, mensagem);
    }

    /**
     * The registration log goes to the device log while a context is given.
     */
    public static void addDataLogCadastroAndamento(Context ctx, String mensagem) {
        // The context only gates the logging; it is not used otherwise.
        if (ctx != null) {
            Log.d(TAG_CADASTRO, mensagem);
        }
    }

    /**
     * Receivers must register for this exact action with LocalBroadcastManager to get
     * sendBroadcastForceLogout's intent, whose text travels in the "message" extra.
     */
    public static final String FORCE_LOGOUT_BROADCAST_ACTION = "br.com.pelrenia.taxi.drivermachine.FORCE_LOGOUT_BROADCAST_ACTION";
    private static final String FORMATO_DATA = "yyyy-MM-dd HH:mm:ss";
    private static final String CANAL_STATUS = "status";
    /**
     * One fixed id, so each showIconStatusBar call replaces the earlier status notification
     * instead of adding another.
     */
    private static final int NOTIFICACAO_STATUS = 1;

    public static void dlog(String mensagem) {
        Log.d(TAG_CORRIDA, mensagem);
    }

    public static String getSafeString(Object valor) {
        return valor == null ? "" : String.valueOf(valor);
    }

    /**
     * The value as an Integer; null when it is empty or not a number.
     */
    public static Integer getSafeInteger(Object valor) {
        // An Integer passes through; any other value goes through its text, so " 42 " gives 42
        // while "4.2", 5.0 or a number beyond the int range give null.
        if (valor instanceof Integer) {
            return (Integer) valor;
        }
        try {
            return Integer.valueOf(getSafeString(valor).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Longitude first: a position out of range, or at 0,0, is invalid.
     */
    public static boolean invalidPosition(double longitude, double latitude) {
        // (0,0) is treated as no fix; latitude 95 or longitude -181 fail the range checks, while
        // exactly 90 and 180 pass.
        return (longitude == 0 && latitude == 0) || Math.abs(latitude) > 90 || Math.abs(longitude) > 180;
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(FORMATO_DATA, Locale.US).format(new Date());
    }

    /**
     * Minutes from the second date to the first (both as getCurrentDate writes them).
     */
    public static long getDateDiffMinutes(String data, String anterior) {
        SimpleDateFormat formato = new SimpleDateFormat(FORMATO_DATA, Locale.US);
        try {
            // Integer division truncates toward zero, so values 45 minutes 30 seconds apart give
            // 45, or -45 when the first is the earlier; text that fails to parse gives
            // Long.MAX_VALUE.
            return (formato.parse(data).getTime() - formato.parse(anterior).getTime()) / 60000;
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Shows the driver's status in the status bar.
     */
    public static void showIconStatusBar(Context ctx, String status) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one whose id already exists does not add a
        // second, so running this on every call keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CANAL_STATUS,
                    ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Ongoing keeps it in the bar until code cancels it; low importance keeps it silent.
        manager.notify(NOTIFICACAO_STATUS, new NotificationCompat.Builder(ctx, CANAL_STATUS)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(status)
                .setOngoing(true)
                .build());
    }

    /**
     * Tells the open screens that the server sent the driver out; false when no screen heard it.
     */
    public static boolean sendBroadcastForceLogout(Context ctx, String mensagem) {
        Intent intent = new Intent(FORCE_LOGOUT_BROADCAST_ACTION).putExtra("message", mensagem);
        // LocalBroadcastManager delivers only to receivers inside this app's process.
        return LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * The string resource, formatted with the arguments given.
     */
    public static String getDynamicString(Context ctx, int resId, Object... args) {
        // The arguments fill the resource's format specifiers as in String.format.
        return ctx.getString(resId, args);
    }

    /**
     * Whether the text is made of digits only.
     */
    public static boolean ehNumeroValido(String valor) {
        // The + needs at least one digit, so "" fails, as do signs or separators such as "-5" or
        // "1.0".
        return valor != null && valor.matches("[0-9]+");
    }

    /**
     * The key of this app's build, from its resources (e.g. "ABtaxi-7").
     */
    public static String getAppKey(Context ctx) {
        return ctx.getString(R.string.app_key);
    }

    /**
     * Whether this build lets the driver use a mock location.
     */
    public static boolean getPermiteFakeGPS(Context ctx) {
        return ctx.getResources().getBoolean(R.bool.permite_fake_gps);
    }

    /**
     * A message the driver must confirm before the callback goes on.
     */
    public static void showAbortMessage(Context ctx, String mensagem, ICallback callback) {
        Dialog.message(ctx, ctx.getString(R.string.aviso), mensagem, false, callback).show();
    }

    private static final Locale BRASIL = new Locale("pt", "BR");

    /**
     * The value with the currency's symbol, e.g. "R$ 25,50".
     */
    public static String formatarMoeda(double valor, String siglaMoeda) {
        // pt-BR groups with dots and uses a comma for decimals: 1234567.891 with "R$" gives "R$
        // 1.234.567,89".
        return getSafeString(siglaMoeda) + " " + String.format(BRASIL, "%,.2f", valor);
    }

    /**
     * The payment's label, with the company for a company payment and the discount when there is
     * one; empty for an unknown payment.
     */
    public static String formatTipoPagamento(String tipoPagamento, String nomeEmpresa, Float percDesconto, Context ctx) {
        String texto;
        // Codes D, C, A, P and E map to labels; any other code, null included, returns "" at once
        // and skips the discount.
        if ("D".equals(tipoPagamento)) {
            texto = ctx.getString(R.string.pagamentoDinheiro);
        } else if ("C".equals(tipoPagamento)) {
            texto = ctx.getString(R.string.pagamentoCartao);
        } else if ("A".equals(tipoPagamento)) {
            texto = ctx.getString(R.string.pagamentoCartaoApp);
        } else if ("P".equals(tipoPagamento)) {
            texto = ctx.getString(R.string.pagamentoPix);
        } else if ("E".equals(tipoPagamento)) {
            texto = ehVazio(nomeEmpresa) ? ctx.getString(R.string.pagamentoEmpresa) : nomeEmpresa;
        } else {
            return "";
        }
        // The discount is rounded to a whole percent: 12.6 shows as 13, and 0.4 passes the check
        // but shows as 0.
        if (percDesconto != null && percDesconto > 0) {
            texto += " " + ctx.getString(R.string.pagamentoDesconto, Math.round(percDesconto));
        }
        return texto;
    }

    /**
     * A delivery's observation: the estimated minutes (when given), the distance, the stops and
     * the return.
     */
    public static String gerarObservacaoSolicitacao(Context ctx, int minutos, double km, int qtdParadas, boolean retorno) {
        StringBuilder obs = new StringBuilder();
        // Zero or negative minutes are left out; a positive value is followed by the min label and
        // a comma.
        if (minutos > 0) {
            obs.append(minutos).append(' ').append(ctx.getString(R.string.min)).append(", ");
        }
        obs.append(formatarDistanciaKm(km));
        String paradas = formatarParadasRetorno(ctx, qtdParadas, retorno);
        if (!paradas.isEmpty()) {
            // The stops part gets a leading comma only when something precedes it.
            obs.append(obs.length() > 0 ? ", " : "").append(paradas);
        }
        return obs.toString();
    }

    /**
     * "N paradas + retorno"; empty when there are neither.
     */
    public static String formatarParadasRetorno(Context ctx, int qtdParadas, boolean retorno) {
        // The plural resource picks its form by the count and also takes it as the format
        // argument; with no stops and a return the result is only the return label.
        String texto = qtdParadas > 0 ? ctx.getResources().getQuantityString(R.plurals.qtdParadas, qtdParadas, qtdParadas) : "";
        if (retorno) {
            texto += (texto.isEmpty() ? "" : " + ") + ctx.getString(R.string.retorno);
        }
        return texto;
    }

    /**
     * "2,5 km"; empty for no distance.
     */
    public static String formatarDistanciaKm(double km) {
        // One decimal with a comma: 12.34 gives "12,3 km" and 2.5 gives "2,5 km"; zero or negative
        // gives "".
        return km > 0 ? String.format(BRASIL, "%.1f km", km) : "";
    }

    /**
     * A date of the server ("yyyy-MM-dd") as the driver reads it ("dd/MM/yyyy").
     */
    public static String getDataFormatada(String data) {
        Date dia = getDateFromString(data, FORMATO_DATA_SQL);
        // Text that does not parse comes back unchanged, and null becomes "", since parsing null
        // fails and getSafeString maps null to empty.
        return dia != null ? new SimpleDateFormat("dd/MM/yyyy", BRASIL).format(dia) : getSafeString(data);
    }

    /**
     * The date written in the pattern, or null when it does not parse.
     */
    public static Date getDateFromString(String valor, String formato) {
        try {
            // Any exception, a null value included, gives null.
            return new SimpleDateFormat(formato, Locale.US).parse(valor);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether the central is an executive car one.
     */
    public static Boolean isTaxiExecutivo(Context ctx) {
        // Loads the stored configuration on each call; comparing from the literal side makes a
        // null type give false.
        return "E".equals(ConfiguracaoTaxistaSetupObj.carregar(ctx).getTipoBandeira());
    }

    /**
     * Whether the driver only makes deliveries.
     */
    public static boolean isEntrega(Context ctx) {
        return ConfiguracaoTaxistaSetupObj.carregar(ctx).isFaz_somente_entregas();
    }

    /**
     * The menu icon of the driver's operation: deliveries or rides.
     */
    public static int getIconeOperacao(Context ctx) {
        return isEntrega(ctx) ? R.drawable.ic_entregas : R.drawable.ic_corridas;
    }

    // Activity screen: expanding a view, time, money and dates, icon and text colour.

    /**
     * Shows the view, growing it from no height to its own.
     */
    public static void expand(final android.view.View v) {
        // The parent's current width, exact, with an unbounded height makes the view report the
        // full height its content needs; the parent must already be laid out, or the width is 0.
        int largura = android.view.View.MeasureSpec.makeMeasureSpec(((android.view.View) v.getParent()).getWidth(), android.view.View.MeasureSpec.EXACTLY);
        v.measure(largura, android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        android.animation.ValueAnimator animacao = android.animation.ValueAnimator.ofInt(0, v.getMeasuredHeight());
        animacao.addUpdateListener(a -> {
            v.getLayoutParams().height = (int) a.getAnimatedValue();
            v.requestLayout();
        });
        animacao.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator a) {
                // Back to WRAP_CONTENT at the end, so later content changes resize the view
                // instead of it keeping the animated pixel height.
                v.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                v.requestLayout();
            }
        });
        // Height 0 before becoming visible keeps the view from showing at full size for a frame
        // before the first animation step.
        v.getLayoutParams().height = 0;
        v.setVisibility(android.view.View.VISIBLE);
        animacao.setDuration(300).start();
    }

    /**
     * A time given in seconds, as hours and minutes.
     */
    public static String formataTempo(Context ctx, String segundos) {
        // Expects whole seconds as text, since parseLong throws otherwise. 3725 gives 1 hour and 2
        // minutes, the leftover 5 seconds dropped; under an hour only minutes show, so 59 gives 0
        // minutes.
        long total = Long.parseLong(segundos);
        long horas = total / 3600;
        long minutos = (total % 3600) / 60;
        return horas > 0 ? ctx.getString(R.string.tempo_horas_minutos, horas, minutos) : ctx.getString(R.string.tempo_minutos, minutos);
    }

    /**
     * A yyyy-MM-dd date as day/month.
     */
    public static String getDataFormatadaAbrev(String data) {
        return new SimpleDateFormat("dd/MM", Locale.US).format(getDateFromString(data, FORMATO_DATA_SQL));
    }

    /**
     * The name of the month of a yyyy-MM-dd date.
     */
    public static String getDataMesExtenso(String data) {
        String mes = new SimpleDateFormat("MMMM", BRASIL).format(getDateFromString(data, FORMATO_DATA_SQL));
        // pt-BR month names come lowercase, so only the first letter is raised.
        return mes.substring(0, 1).toUpperCase(Locale.ROOT) + mes.substring(1);
    }

    /**
     * The grey icon of the driver's kind of work: deliveries or rides.
     */
    public static int getIconeOperacaoCinza(Context ctx) {
        return br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj.carregar(ctx).isFaz_somente_entregas()
                ? R.drawable.ic_entrega_cinza : R.drawable.ic_taxi_cinza;
    }

    /**
     * The theme's primary text colour.
     */
    public static int getTextColor(Context ctx) {
        android.util.TypedValue valor = new android.util.TypedValue();
        ctx.getTheme().resolveAttribute(android.R.attr.textColorPrimary, valor, true);
        // resolveAttribute follows references, so a colour resource gives a non-zero resourceId
        // read through ContextCompat, while a literal colour sits in data.
        return valor.resourceId != 0 ? androidx.core.content.ContextCompat.getColor(ctx, valor.resourceId) : valor.data;
    }

    // Used by the sign-up flow

    /**
     * A dialog with up to two buttons, each running its action; icone 0 for none.
     */
    public static void showMessage(Activity ctx, String titulo, int icone, String mensagem, boolean cancelavel,
                                   String textoBotao1, ICallback acao1, String textoBotao2, ICallback acao2) {
        // The icon and cancelable flag go on the returned builder before show, so they apply to
        // this dialog.
        MaterialAlertDialogBuilder dialogo = Dialog.message(ctx, titulo, mensagem, false, textoBotao1, acao1, textoBotao2, acao2);
        if (icone != 0) {
            dialogo.setIcon(icone);
        }
        dialogo.setCancelable(cancelavel);
        dialogo.show();
    }

    public static ProgressDialog createProgressDialog(Context ctx, String titulo, String mensagem) {
        ProgressDialog dialogo = new ProgressDialog(ctx);
        dialogo.setTitle(titulo);
        dialogo.setMessage(mensagem);
        // Not cancelable, so the caller must show it and dismiss it when the work ends.
        dialogo.setCancelable(false);
        return dialogo;
    }

    public static void hideKeyboard(Activity activity) {
        View foco = activity.getCurrentFocus();
        // With no focused view there is no window token, so nothing happens.
        if (foco != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(foco.getWindowToken(), 0);
        }
    }

    public static void removeAllFocusFromView(Activity activity) {
        View foco = activity.getCurrentFocus();
        if (foco != null) {
            foco.clearFocus();
        }
    }

    /**
     * A compile-time constant, so the methods above that use it see its value wherever it is
     * declared.
     */
    private static final String FORMATO_DATA_SQL = "yyyy-MM-dd";

    /**
     * The date as the server takes it (yyyy-MM-dd); null for null.
     */
    public static String getSQLDate(Date data) {
        return data == null ? null : new SimpleDateFormat(FORMATO_DATA_SQL, Locale.US).format(data);
    }

    /**
     * The date written as yyyy-MM-dd; null when empty or not such a date.
     */
    public static Date getSQLDate(String data) {
        return ehVazio(data) ? null : getDateFromString(data, FORMATO_DATA_SQL);
    }

    public static byte[] getJpegBytes(BitmapDrawable foto) {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        // Quality 90 of 100; the drawable's bitmap is only read.
        foto.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, saida);
        return saida.toByteArray();
    }

    public static Boolean isMotoTaxi(Context ctx) {
        return "M".equals(ConfiguracaoTaxistaSetupObj.carregar(ctx).getTipoBandeira());
    }

    public static String apenasAlfanumericos(String texto) {
        // Drops everything outside ASCII letters and digits, accented letters included: "ABC-1D23"
        // gives "ABC1D23".
        return texto == null ? null : texto.replaceAll("[^A-Za-z0-9]", "");
    }

    public static float convertDpToPx(Context ctx, int dp) {
        // 16 dp at density 2.75 gives 44.0 px; the result is not rounded.
        return dp * ctx.getResources().getDisplayMetrics().density;
    }

    public static Locale getBrasilLocale() {
        return BRASIL;
    }

    // Dynamic areas map

    /**
     * A missing position is invalid too.
     */
    public static boolean invalidPosition(br.com.pelrenia.taxi.drivermachine.gps.GPSDataObj gpsData) {
        return gpsData == null || invalidPosition(gpsData.getLongitude(), gpsData.getLatitude());
    }

    /**
     * Whether the driver's {lat, lng} lies inside the area's {lat, lng} vertices; false with no
     * vertices.
     */
    public static boolean taxistaNaArea(double[][] vertices, double[] posicao) {
        // Index 0 is latitude and 1 longitude, for the position and every vertex; false makes
        // PolyUtil join vertices with rhumb lines rather than great-circle arcs.
        return vertices != null && com.google.maps.android.PolyUtil.containsLocation(posicao[0], posicao[1],
                br.com.pelrenia.taxi.drivermachine.util.dinamica.AreasDinamicasUtil.converterArrayVertices(vertices), false);
    }

    /**
     * Like taxistaNaArea, but a point on the outline (within a metre) counts as inside, so an area
     * sharing edges with another still lies inside it.
     */
    public static boolean pontoDentroDaArea(double[][] area, double[] ponto) {
        if (area == null) {
            return false;
        }
        java.util.List<com.google.android.gms.maps.model.LatLng> contorno =
                br.com.pelrenia.taxi.drivermachine.util.dinamica.AreasDinamicasUtil.converterArrayVertices(area);
        com.google.android.gms.maps.model.LatLng p = new com.google.android.gms.maps.model.LatLng(ponto[0], ponto[1]);
        // The edge test runs only when containment fails; its 1 is the tolerance in metres.
        return com.google.maps.android.PolyUtil.containsLocation(p, contorno, false)
                || com.google.maps.android.PolyUtil.isLocationOnEdge(p, contorno, false, 1);
    }

    /**
     * The amount without the currency's symbol, e.g. "1.234,50".
     */
    public static String formatarValorMoeda(double valor) {
        // The digits formatarMoeda shows, without the symbol and space in front.
        return String.format(BRASIL, "%,.2f", valor);
    }
}

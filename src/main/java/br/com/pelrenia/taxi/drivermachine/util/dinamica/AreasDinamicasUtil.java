/*
 * Keeps dynamic-area polygons in a private preferences file and builds the map objects that draw
 * them. Each area uses two keys: "manual:" or "automatica:" plus its tag holds the vertices as
 * Gson JSON, and that key plus "#data" holds the millisecond time it was last seen active; the
 * save methods refresh that time and apagarAreasInativas deletes both keys once it is a day old.
 * The rest is geometry: factor colours, marker bitmaps and a best-first cell search for a
 * polygon's visual centre, with x as longitude and y as latitude.
 */
package br.com.pelrenia.taxi.drivermachine.util.dinamica;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import br.com.pelrenia.taxi.drivermachine.R;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * The dynamic areas kept on the phone (the vertices of each tag and when it was last seen
 * active), and how they look on the map.
 */
public class AreasDinamicasUtil {

    private static final String PREFS = "areas_dinamicas";
    private static final String MANUAL = "manual:";
    private static final String AUTOMATICA = "automatica:";
    private static final String DATA = "#data";
    /**
     * An area not seen active for a day is dropped, so its vertices are fetched again.
     */
    private static final long TEMPO_AREA_INATIVA_MS = 24 * 60 * 60 * 1000L;
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void apagarAreasInativas(Context ctx) {
        // An area last saved 25 hours ago has a timestamp below limite, so both its keys go.
        long limite = System.currentTimeMillis() - TEMPO_AREA_INATIVA_MS;
        SharedPreferences.Editor editor = prefs(ctx).edit();
        for (Map.Entry<String, ?> item : prefs(ctx).getAll().entrySet()) {
            // Only "#data" keys are timestamps, always written with putLong, which is what makes
            // the Long cast hold. Stripping the suffix from "manual:X#data" gives "manual:X", the
            // vertex key.
            if (item.getKey().endsWith(DATA) && (Long) item.getValue() < limite) {
                editor.remove(item.getKey());
                editor.remove(item.getKey().substring(0, item.getKey().length() - DATA.length()));
            }
        }
        // Removals are gathered in one editor and applied once after the loop, rather than
        // changing preferences while walking getAll's map.
        editor.apply();
    }

    public static void salvarDataAreaAtiva(Context ctx, String tag) {
        // Refreshes only the time, keeping stored vertices from expiring while the area stays
        // active.
        prefs(ctx).edit().putLong(MANUAL + tag + DATA, System.currentTimeMillis()).apply();
    }

    public static void salvarDataAreaAutomaticaAtiva(Context ctx, String tag) {
        prefs(ctx).edit().putLong(AUTOMATICA + tag + DATA, System.currentTimeMillis()).apply();
    }

    public static void salvarVerticesAreaDinamica(Context ctx, String tag, double[][] vertices) {
        salvarVertices(ctx, MANUAL + tag, vertices);
    }

    public static void salvarVerticesAreaDinamicaAutomatica(Context ctx, String tag, double[][] vertices) {
        salvarVertices(ctx, AUTOMATICA + tag, vertices);
    }

    /**
     * Vertices just fetched count as seen active now.
     */
    private static void salvarVertices(Context ctx, String chave, double[][] vertices) {
        // JSON and timestamp share one editor, so a single apply writes both.
        prefs(ctx).edit().putString(chave, GSON.toJson(vertices))
                .putLong(chave + DATA, System.currentTimeMillis()).apply();
    }

    /**
     * The stored {lat, lng} rows, or null.
     */
    public static double[][] carregarVerticesAreaDinamica(Context ctx, String tag) {
        return carregarVertices(ctx, MANUAL + tag);
    }

    public static double[][] carregarVerticesAreaDinamicaAutomatica(Context ctx, String tag) {
        return carregarVertices(ctx, AUTOMATICA + tag);
    }

    private static double[][] carregarVertices(Context ctx, String chave) {
        String json = prefs(ctx).getString(chave, null);
        // Null when never saved or already removed by apagarAreasInativas; the caller then has to
        // fetch the vertices again.
        return json == null ? null : GSON.fromJson(json, double[][].class);
    }

    public static List<LatLng> converterArrayVertices(double[][] vertices) {
        List<LatLng> pontos = new ArrayList<>();
        for (double[] vertice : vertices) {
            pontos.add(new LatLng(vertice[0], vertice[1]));
        }
        return pontos;
    }

    /**
     * The colour of a factor: below 1.5, below 2, and from 2 up.
     */
    public static int getCorPadrao(Context ctx, double valorPercentual) {
        // 1.49 gives the low colour, 1.5 the medium one and 2.0 the high one.
        int cor = valorPercentual < 1.5 ? R.color.dinamica_fator_baixo
                : valorPercentual < 2 ? R.color.dinamica_fator_medio : R.color.dinamica_fator_alto;
        return ContextCompat.getColor(ctx, cor);
    }

    /**
     * Filled with the factor's colour at alpha 0x70, outlined at 0xCF, as updates repaint it.
     */
    public static PolygonOptions getConfiguracoesPoligono(Context ctx, List<LatLng> vertices, double valorPercentual) {
        // The resource's alpha is masked off so each use sets its own: 0xFF2196F3 becomes fill
        // 0x702196F3 and stroke 0xCF2196F3. At density 2 the stroke is 6 px wide.
        int cor = getCorPadrao(ctx, valorPercentual) & 0xffffff;
        return new PolygonOptions().addAll(vertices)
                .fillColor(0x70000000 | cor)
                .strokeColor(0xcf000000 | cor)
                .strokeWidth(3 * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * The factor's label ("1,5x") in white on the factor's colour, centred on the point; its
     * text is also the marker's title.
     */
    public static MarkerOptions getConfiguracoesMarcadorDinamica(Context ctx, LatLng posicao, double valorPercentual) {
        String texto = String.format(new Locale("pt", "BR"), ctx.getString(R.string.fator_dinamica), valorPercentual);
        float densidade = ctx.getResources().getDisplayMetrics().density;
        float margem = 6 * densidade;

        Paint pincelTexto = new Paint(Paint.ANTI_ALIAS_FLAG);
        pincelTexto.setTextSize(14 * densidade);
        pincelTexto.setFakeBoldText(true);
        pincelTexto.setColor(Color.WHITE);
        // Text size 14 dp and margin 6 dp: at density 2 the bitmap is the text width plus 24 px
        // wide and ceil(28 + 24) = 52 px high.
        int largura = (int) Math.ceil(pincelTexto.measureText(texto) + 2 * margem);
        int altura = (int) Math.ceil(pincelTexto.getTextSize() + 2 * margem);

        Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint pincelFundo = new Paint(Paint.ANTI_ALIAS_FLAG);
        pincelFundo.setColor(getCorPadrao(ctx, valorPercentual));
        canvas.drawRoundRect(new RectF(0, 0, largura, altura), margem, margem, pincelFundo);
        // The baseline is raised by the descent so the glyphs rest on the lower margin; the corner
        // radius equals the margin.
        canvas.drawText(texto, margem, altura - margem - pincelTexto.descent(), pincelTexto);

        return new MarkerOptions().position(posicao).title(texto)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f);
    }

    /**
     * The car, flat on the map and centred, so the sensor's rotation turns it in place.
     */
    public static MarkerOptions getConfiguracoesMarcadorTaxista(Context ctx, LatLng posicao) {
        return new MarkerOptions().position(posicao)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_carro_mapa))
                .anchor(0.5f, 0.5f).flat(true).zIndex(3f);
    }

    /**
     * The point inside the polygon farthest from its outline (pole of inaccessibility), found
     * to within precisao degrees by splitting the bounding box into cells, best first.
     */
    public static LatLng getCentroVisualPoligono(List<LatLng> vertices, double precisao) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (LatLng p : vertices) {
            minX = Math.min(minX, p.longitude);
            minY = Math.min(minY, p.latitude);
            maxX = Math.max(maxX, p.longitude);
            maxY = Math.max(maxY, p.latitude);
        }
        // The cell size is the box's shorter side: a box 0.02 wide and 0.01 high gives two cells
        // of size 0.01. When all vertices share a longitude or latitude the size is 0 and the
        // box's minimum corner is returned.
        double tamanho = Math.min(maxX - minX, maxY - minY);
        if (tamanho == 0) {
            return new LatLng(minY, minX);
        }

        // Each cell is {x, y, half size, distance to the outline, best distance it may hold}.
        PriorityQueue<double[]> fila = new PriorityQueue<>((a, b) -> Double.compare(b[4], a[4]));
        // The queue polls the cell with the highest bound first, so promising cells are split
        // before the rest.
        for (double x = minX; x < maxX; x += tamanho) {
            for (double y = minY; y < maxY; y += tamanho) {
                fila.add(celula(x + tamanho / 2, y + tamanho / 2, tamanho / 2, vertices));
            }
        }

        // The box centre, with half size 0, seeds the best guess so poor cells can be pruned from
        // the start; its distance is negative if the centre lies outside.
        double[] melhor = celula((minX + maxX) / 2, (minY + maxY) / 2, 0, vertices);
        while (!fila.isEmpty()) {
            double[] c = fila.poll();
            if (c[3] > melhor[3]) {
                melhor = c;
            }
            // A cell that cannot beat the best by more than precisao is dropped; a smaller
            // precisao splits more cells and runs longer.
            if (c[4] - melhor[3] <= precisao) {
                continue;
            }
            // Four children of half the size, centred on the parent's quarters.
            double h = c[2] / 2;
            fila.add(celula(c[0] - h, c[1] - h, h, vertices));
            fila.add(celula(c[0] + h, c[1] - h, h, vertices));
            fila.add(celula(c[0] - h, c[1] + h, h, vertices));
            fila.add(celula(c[0] + h, c[1] + h, h, vertices));
        }
        return new LatLng(melhor[1], melhor[0]);
    }

    private static double[] celula(double x, double y, double h, List<LatLng> vertices) {
        double d = distanciaContorno(x, y, vertices);
        // No point in a cell lies farther than the half-diagonal h√2 from its centre, so d + h√2
        // bounds the best distance the cell could hold.
        return new double[]{x, y, h, d, d + h * Math.sqrt(2)};
    }

    /**
     * Distance from the point to the outline, negative outside.
     */
    private static double distanciaContorno(double x, double y, List<LatLng> vertices) {
        boolean dentro = false;
        double menor = Double.MAX_VALUE;
        // j trails i by one and starts at the last vertex, so the closing edge from last back to
        // first is included once.
        for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
            LatLng a = vertices.get(i);
            LatLng b = vertices.get(j);
            // Ray casting: each edge crossed by a ray going east from the point flips dentro, so
            // an odd count means inside. The first test excludes horizontal edges, so the division
            // never meets a zero denominator.
            if ((a.latitude > y) != (b.latitude > y)
                    && x < (b.longitude - a.longitude) * (y - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                dentro = !dentro;
            }
            menor = Math.min(menor, distanciaSegmento(x, y, a, b));
        }
        // Distances are in degrees, treating latitude and longitude as a flat plane.
        return (dentro ? 1 : -1) * Math.sqrt(menor);
    }

    /**
     * Squared distance from the point to the segment ab.
     */
    private static double distanciaSegmento(double px, double py, LatLng a, LatLng b) {
        double x = a.longitude;
        double y = a.latitude;
        double dx = b.longitude - x;
        double dy = b.latitude - y;
        // A zero-length segment skips the projection and measures to a.
        if (dx != 0 || dy != 0) {
            // t is the projection's place along ab, 0 at a and 1 at b; at or below 0 a is nearest,
            // above 1 b is. Example: a(0,0), b(2,0), p(1,1) gives t 0.5, nearest (1,0), squared
            // distance 1.
            double t = ((px - x) * dx + (py - y) * dy) / (dx * dx + dy * dy);
            if (t > 1) {
                x = b.longitude;
                y = b.latitude;
            } else if (t > 0) {
                x += dx * t;
                y += dy * t;
            }
        }
        dx = px - x;
        dy = py - y;
        return dx * dx + dy * dy;
    }
}

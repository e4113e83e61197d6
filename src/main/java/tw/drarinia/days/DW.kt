package tw.drarinia.days

import android.content.Context
import android.graphics.Color
import org.json.JSONObject
import java.time.LocalDate
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale

/** The countdowns the page syncs ("ev"), each widget's pick, and the widgets' day rules. */
object DW {

    class Item(val id: String, val ti: String, val date: LocalDate, val color: Int)

    fun data(ctx: Context): JSONObject =
        try { JSONObject(Store.load(ctx)) } catch (e: Exception) { JSONObject() }

    /** The countdowns of "ev" in order; one without a yyyy-MM-dd date is left out. */
    fun items(j: JSONObject): List<Item> {
        val ev = j.optJSONArray("ev") ?: return emptyList()
        return (0 until ev.length()).mapNotNull { k ->
            val o = ev.optJSONObject(k) ?: return@mapNotNull null
            val d = try { LocalDate.parse(o.optString("d")) } catch (e: Exception) { return@mapNotNull null }
            val c = try { Color.parseColor(o.optString("c")) } catch (e: Exception) { 0xFF845EF7.toInt() }
            Item(o.optString("id"), o.optString("ti"), d, c)
        }
    }

    /** The countdown id picked for a widget; "" means automatic. */
    fun choice(ctx: Context, wid: Int): String = Store.prefs(ctx).getString("w$wid", "") ?: ""

    fun setChoice(ctx: Context, wid: Int, v: String) {
        Store.prefs(ctx).edit().putString("w$wid", v).apply()
    }

    fun title(r: Item): String = r.ti

    /** The date, a space, then its weekday. */
    fun dateText(r: Item, j: JSONObject): String =
        "${r.date} ${r.date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())}"

    /** Whole days from today to the date: 0 on the day, below 0 once past. */
    fun days(r: Item): Long = ChronoUnit.DAYS.between(LocalDate.now(), r.date)

    fun unit(r: Item): String = if (days(r) < 0) "days since" else "days left"

    /** The countdowns from today on, nearest first. */
    fun upcoming(all: List<Item>): List<Item> = all.filter { days(it) >= 0 }.sortedBy { it.date }

    /** The chosen one, else the nearest from today on, else (all past) the latest. */
    fun shown(ctx: Context, wid: Int, all: List<Item>): Item? {
        val c = choice(ctx, wid)
        return all.firstOrNull { it.id == c } ?: upcoming(all).firstOrNull() ?: all.maxByOrNull { it.date }
    }
}

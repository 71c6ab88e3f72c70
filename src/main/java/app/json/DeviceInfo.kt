/*
 * Gathers device facts: a two-letter country code, a language tag, screen size in pixels and a
 * tablet guess drawn from that size. The country lookup tries sources in order: the SIM first,
 * then either a CDMA system property or the network, then the configured locale, and finally it
 * falls back to US. Each step accepts a result only if it is exactly two characters long.
 */
package app.json

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import java.lang.reflect.InvocationTargetException
import java.util.Locale

object DeviceInfo {
    fun getCountryCode(context: Context): String {
        var country: String? = null

        // 通过系统获取
        val phoneManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // When simCountryIso is empty or not two characters, the checks below take over.
        country = phoneManager.simCountryIso

        // 如果国家缩写不为2位，认为不正常
        if (country == null || country.length != 2) {
            when (phoneManager.phoneType) {
                TelephonyManager.PHONE_TYPE_CDMA -> {
                    var cdmaCountry: String? = null
                    try {
                        // SystemProperties is a hidden platform class reached by reflection; the
                        // caught lookup failures leave cdmaCountry null.
                        val sysProps = Class.forName("android.os.SystemProperties")
                        val getMethod = sysProps.getMethod("get", String::class.java)
                        val operator = getMethod.invoke(sysProps, "ro.cdma.home.operator.numeric") as String
                        if (!TextUtils.isEmpty(operator)) {
                            // When the property is longer than three characters, only the first
                            // three digits are looked up. For example, "310260" gives mcc 310,
                            // which maps to "US", while a bare "460" is parsed whole.
                            var mcc = operator.toInt()
                            if (operator.length > 3) {
                                mcc = operator.substring(0, 3).toInt()
                            }
                            cdmaCountry = when (mcc) {
                                247 -> "LV"
                                255 -> "UA"
                                310, 311, 312, 316 -> "US"
                                330 -> "PR"
                                455 -> "MO"
                                414 -> "MM"
                                619 -> "SL"
                                450 -> "KR"
                                204 -> "NL"
                                634 -> "SD"
                                434 -> "UZ"
                                460 -> "CN"
                                283 -> "AM"
                                232 -> "AT"
                                262 -> "DE"
                                else -> null
                            }
                        }
                    } catch (e: ClassNotFoundException) {
                    } catch (e: NoSuchMethodException) {
                    } catch (e: IllegalAccessException) {
                    } catch (e: InvocationTargetException) {
                    } catch (e: NullPointerException) {
                    }
                    // The code is lowercased here like the ISO values; the final check uppercases
                    // whichever value was chosen.
                    if (!TextUtils.isEmpty(cdmaCountry)) {
                        country = cdmaCountry!!.lowercase(Locale.getDefault())
                    }
                }
                else -> {
                    // Any phone type other than CDMA, including none, falls back to the country of
                    // the registered network.
                    val iso = phoneManager.networkCountryIso
                    if (!TextUtils.isEmpty(iso)) {
                        country = iso.lowercase(Locale.getDefault())
                    }
                }
            }
        }
        if (country != null && country.length == 2) {
            return country.uppercase(Locale.ROOT)
        }

        // 从设置语言获取
        country = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0].country
        } else {
            context.resources.configuration.locale.country
        }
        return if (country != null && country.length == 2) {
            country.uppercase(Locale.ROOT)
        } else "US"
    }

    fun getLanguageCode(): String {
        // Reads the system-wide locale from Resources.getSystem(), so an app-level locale override
        // does not change the result.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales[0]
        } else {
            Resources.getSystem().configuration.locale
        }
        val language = locale.language
        val languageCode = language.uppercase(Locale.ROOT)
        val resultBuilder = StringBuilder()
        resultBuilder.append(languageCode)
        // Chinese is split by script: zh-CN gives ZH_HANS, while zh-TW, zh-HK or zh with no
        // country all give ZH_HANT. Other languages return just the uppercased code, e.g. EN.
        if ("ZH" == languageCode) {
            resultBuilder.append("_")
            val country = locale.country.uppercase(Locale.ROOT)
            resultBuilder.append(if ("CN" == country) "HANS" else "HANT")
        }
        return resultBuilder.toString()
    }

    fun getScreenHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        // getRealMetrics includes the system bar areas, so this is the full panel height, unlike
        // the width below, which uses getMetrics.
        display.getRealMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    fun getScreenWidth(context: Context?): Int {
        // A null context yields 0 rather than an error. If there is no default display, the fresh
        // metrics keep their zero width.
        if (context == null) {
            return 0
        }
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (windowManager.defaultDisplay != null) {
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        return displayMetrics.widthPixels
    }

    fun isTablet(context: Context): Boolean {
        // Compares the width against half the full height. A 1080x2340 portrait phone gives 1080 >
        // 1170, which is false, while a 1600x2560 portrait tablet gives 1600 > 1280, which is
        // true.
        return getScreenWidth(context) > getScreenHeight(context) / 2
    }
}

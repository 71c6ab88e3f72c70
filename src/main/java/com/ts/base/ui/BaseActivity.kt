/*
 * A base activity that keeps the window in sticky immersive full screen, passes activity results
 * on to its fragments and closes on the home button. On Android 6 to 9 it also asks for storage
 * permission. Permission results are split into granted and denied lists and reported to the
 * activity if it implements EasyPermissions.PermissionCallbacks. When every requested permission
 * was granted, the activity's no-argument @AfterPermissionGranted methods for that request code
 * are run by reflection. REQUEST_CODE_SAVE_IMG links the storage request to that dispatch.
 */
package com.ts.base.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ts.base.R
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import app.json.DeviceInfo
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.Objects

open class BaseActivity : AppCompatActivity() {
    companion object {
        const val FRAGMENT_TAG = "fragment_tag"
        const val PARAM_EXTRA = "param_extra"
    }


    private val REQUEST_CODE_SAVE_IMG = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * 申请sdCard操作权限
     */
    fun checkOrRequestSDCardPermission(): Boolean {

        // 只有低于android 10
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Returns true when no request is needed: below API 23, from API 29 on, or when both
            // permissions are already held. Otherwise it shows a hint, fires the request and
            // returns false, so the caller should continue from the permission result.
            if (!EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                Toast.makeText(this, R.string.need_sdcard_write_read_permission, Toast.LENGTH_SHORT)
                    .show()
                this.requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    REQUEST_CODE_SAVE_IMG
                )
                return false
            } else {
                return true
            }
        } else {
            return true
        }
    }

    /**
     * Applies the same sticky immersive flags as onWindowFocusChanged and AnimatedDialog.show; any
     * exception is only printed.
     */
    override fun onStart() {
        super.onStart()
        try {
            val decor = window.decorView
            decor.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Regaining focus, for example after a dialog or after the user revealed the bars, hides
        // them again, since the system clears the hide-navigation flag on user interaction.
        if (hasFocus) {
            val decor = window.decorView
            decor.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }

    }

    /**
     * Only on tablets: the view must exist and sit in a RelativeLayout, or the cast fails; its top
     * margin becomes choose_area_title_pad, truncated to whole pixels.
     */
    fun resetTopMarginForTablets(viewId: Int) {
        if (DeviceInfo.isTablet(this)) {
            val view = this.findViewById<View>(viewId)
            val lp = view.layoutParams
            val rLp = lp as RelativeLayout.LayoutParams
            rLp.topMargin =
                (this.resources.getDimension(R.dimen.choose_area_title_pad) / (1.0f)).toInt()
            view.layoutParams = rLp
        }
    }

    protected override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // 将结果向下传递给fragment
        super.onActivityResult(requestCode, resultCode, data)
        // Only fragments added directly to supportFragmentManager are reached; their child
        // fragments get nothing from here.
        val fragments = supportFragmentManager.fragments
        val size = fragments.size
        for (i in 0 until size) {
            val fragment = fragments[i]
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is BaseFragment) {
                Objects.requireNonNull(fragment)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    //重写onOptionsItemSelected
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action-bar home/up item closes this activity instead of navigating up.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val host: Any = this
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        // grantResults is read at the same index as permissions. An empty result, as for an
        // interrupted request, leaves both lists empty, so no callback and no annotated method
        // runs.
        for (i in permissions.indices) {
            val perm = permissions[i]
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm)
            } else {
                denied.add(perm)
            }
        }

        val helpers = arrayOf(host)
        var i = 0
        val len = helpers.size
        while (i < len) {
            val helper = helpers[i]

            // Report granted permissions, if any.
            if (!granted.isEmpty()) {
                // Callbacks fire only if the activity implements PermissionCallbacks; a mixed
                // result reports both lists, granted first.
                if (helper is EasyPermissions.PermissionCallbacks) {
                    helper.onPermissionsGranted(requestCode, granted)
                }
            }

            // Report denied permissions, if any.
            if (!denied.isEmpty()) {
                if (helper is EasyPermissions.PermissionCallbacks) {
                    helper.onPermissionsDenied(requestCode, denied)
                }
            }
            // Annotated methods run only when at least one permission was granted and none denied.
            // For example, READ granted and WRITE denied for code 10 reports both lists but
            // invokes nothing.
            if (!granted.isEmpty() && denied.isEmpty()) {

                // Get Activity or Fragment to invoke method
                var target: Class<*>? = host.javaClass

                // AndroidAnnotations generated subclasses end with "_"; start from their superclass.
                val runtimeSuffix = "_"
                // True only for a name ending in "_" when the HasViews type exists and the
                // activity implements it; without that library the lookup fails and the value
                // stays false.
                val isActivityRuntime =
                    if (host.javaClass.simpleName.endsWith(runtimeSuffix)) {
                        try {
                            Class.forName("org.androidannotations.api.view.HasViews").isInstance(host)
                        } catch (e: ClassNotFoundException) {
                            false
                        }
                    } else {
                        false
                    }
                if (isActivityRuntime) {
                    target = host.javaClass.superclass
                }

                // Walks from the starting class up through every superclass to Object, so
                // annotated methods in base classes, private ones included, are found too.
                while (target != null) {
                    // Get all methods inside Activity/Fragment class.
                    val methods = target.declaredMethods

                    // Check all methods of given class
                    for (method in methods) {

                        // Check if method is annotated with @AfterPermissionGranted
                        val annotation: AfterPermissionGranted? = method.getAnnotation(AfterPermissionGranted::class.java)
                        if (annotation != null) {
                            // Every method whose @AfterPermissionGranted value equals requestCode is
                            // invoked, in declaredMethods order, which is not guaranteed.
                            if (annotation.value == requestCode) {
                                // Method have simple callback method, so execute it.
                                if (method.parameterTypes.isNotEmpty()) {
                                    throw RuntimeException(
                                        "Cannot execute method "
                                            + method.name
                                            + " because it is non-void method and/or has input parameters."
                                    )
                                }
                                // Access is forced so private methods can be called. Access and
                                // invocation errors are caught and dropped, so an exception thrown
                                // inside the annotated method is not rethrown.
                                try {
                                    if (!method.isAccessible) {
                                        method.isAccessible = true
                                    }
                                    method.invoke(helper)
                                } catch (e: IllegalAccessException) {
                                } catch (e: InvocationTargetException) {
                                }

                            }
                        }
                    }
                    target = target.superclass
                }
            }
            i++
        }
    }


}

/*
 * Finds the device's location and its street address, and reports both through callbacks, while
 * forwarding changes of the location switch to the plugin's event channel. The object is a
 * singleton built by getInstance, which also creates the companion list of one-shot callbacks;
 * building it registers a settings observer that starts a one-shot fetch whenever location is on.
 * Fixes come from getLocation, which sends the best cached fix and then keeps continuous GPS and
 * network updates running through one shared listener, and from getCurrentLocation, which sends a
 * cached fix and then asks each provider once for a fresh one. Every fix passes through
 * isBetterLocation and ends in sendLocation, which stores it in the companion location, calls and
 * then empties the one-shot list, and calls the persistent callback. getAddress reverse-geocodes
 * on a background thread and delivers on the main thread, and setAddressCallback(null) stops
 * updates and resets the singleton.
 */
package com.velnelin.dc_common_lib.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.location.Address
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.location.GnssStatusCompat
import androidx.core.location.LocationManagerCompat

import com.velnelin.dc_common_lib.CommonLibMessageApi.DLanguage
import com.velnelin.dc_common_lib.DcCommonLibPlugin
import com.velnelin.dc_common_lib.channel.DcEventChannel

import java.io.IOException
import java.util.Locale
import java.util.function.Consumer

import kotlin.concurrent.thread
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 *地图定位
 */
@RequiresApi(Build.VERSION_CODES.N)
class DcLocationUtils(val mContext: Activity) {
    /**
     * Set by getLocation and by the settings observer. getBestPositionFromProviders and
     * getBestProvider dereference it with !!, so one of those must have run before either is
     * called.
     */
    var locationManager: LocationManager? = null
    var language = DLanguage.EN
    @JvmField
    val TAG: String = "DcLocationUtils"
    /**
     * The single persistent callback. Unlike the addressCallbacks list, it is not emptied after a
     * delivery, so it hears every location, failure and address sent while it is set.
     */
    private var addressCallback: AddressCallback? = null
    var gnssStatusListener: GnssStatusCompat.Callback? = null
    /**
     * Rebuilt on each satellite status report in getLocation. This field counts the satellites in
     * the latest report whose carrier-to-noise density is at least 30 dB-Hz; the next field counts
     * those at 37 dB-Hz or above.
     */
    private var cn0DbHz30SatelliteCount: Int = 0
    private var cn0DbHz37SatelliteCount: Int = 0
    private var isInit: Boolean = false
    /**
     * Set once getLocation registers the GNSS callback. removeLocationUpdatesListener unregisters
     * that callback only when this is true.
     */
    private var gnssStatusListenerAdded: Boolean = false
    /**
     * Attached to every coroutine that delivers geocoder results. It logs the throwable and throws
     * it again, so a failing callback is not silently swallowed.
     */
    private val defaultExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, throwable: Throwable) {
                Log.d(TAG, "defaultExceptionHandler==============throwable：${throwable}")
                throw throwable
            }
        }
    /**
     * Watches the secure setting registered in init, on the main thread. When location is on, a
     * one-shot fetch runs, and the on or off state is always forwarded to the event channel.
     */
    val mGpsMonitor: ContentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            if (locationManager == null){
                locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            }
            // Counts as on when either the GPS or the network provider is enabled. Turning off
            // only one of them therefore still reports true and still starts a fetch.
            val enabled = isLocServiceEnable(mContext)
            Log.d(
                TAG,
                "mGpsMonitor===========ContentObserver===selfChange：$selfChange=====onChange ====GPS enabled：$enabled"
            )
            if (enabled) {
                // getCurrentLocation itself checks permissions and provider state, so this call can
                // run without permission.
                getCurrentLocation(mContext, 500)
            }
            handleGps(enabled)
        }
    }
    /**
     * One listener is shared by the continuous GPS request in getLocation and the network request
     * in getLngAndLatWithNetwork. Removing this listener, as removeLocationUpdatesListener does,
     * stops both.
     */
    private val locationListener = object : LocationListener {
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            //删除、启用或禁用位置提供程序时以及更改服务区域中可用服务的状态时调用
            Log.d(
                TAG,
                "locationListener==========onStatusChanged=======provider==$provider====status:$status"
            )
        }

        override fun onProviderEnabled(provider: String) {
            handleGps(true)
            Log.d(
                TAG,
                "locationListener==========onProviderEnabled=======provider==$provider ${addressCallbacks != null}"
            )
            // When a provider is re-enabled, the full getLocation flow restarts only if a
            // persistent callback is set. One-shot callbacks on their own do not trigger it.
            if (addressCallback != null) {
                getLocation()
            }
        }

        override fun onProviderDisabled(provider: String) {
            handleGps(false)
            Log.d(
                TAG,
                "locationListener==========onProviderDisabled=======provider==$provider===="
            )
        }

        override fun onLocationChanged(loc: Location) {
            //定位信息发生改变时，更新位置
            //每隔5秒时间、距离相差10米会发送一次，
            Log.d(
                TAG,
                "locationListener==========onLocationChanged==addressCallbacks=${addressCallbacks != null}==onGetLocation 定位信息发生改变时，更新位置==onLocationChanged==${loc.latitude}"
            )
            // Each new fix is compared with the last one sent by any path, which is kept in the
            // companion location. A stale or worse fix from either provider is therefore dropped.
            if (isBetterLocation(loc, location)) {
                sendLocation(loc)
            }
        }
    }

    /**
     * The observer is registered once per instance, and setAddressCallback(null) is the only place
     * that unregisters it. Because notifyForDescendants is false, only this exact settings URI
     * triggers onChange.
     */
    init {
        mContext.contentResolver.registerContentObserver(
            Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
            false, mGpsMonitor
        )
    }

    private val uiThreadHandler: Handler = Handler(Looper.getMainLooper())

    companion object {
        // Holds the last location passed to sendLocation, including null. Being in the companion
        // object, it is shared by all instances and survives a reset of the singleton.
        var location: Location? = null

        // Volatile so that the unsynchronised first check in getInstance sees a fully built
        // instance created on another thread.
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var uniqueInstance: DcLocationUtils? = null
        // One-shot callbacks. Every delivery of a location, a location failure, an address or an
        // address failure calls each of them and then empties the list. The list stays null until
        // the first getInstance call.
        @JvmField
        var addressCallbacks: ArrayList<AddressCallback>? = null

        //5秒定位1次，10米以上才更新位置
        private const val MIN_TIME = 5000
        private const val MIN_DISTANCE = 10

        // Double-checked locking. Only the first call, or the first call after
        // removeLocationUpdatesListener clears the instance, builds a new object, and it also
        // replaces the list with a new empty one, dropping any one-shot callbacks still waiting.
        // On every other call the activity argument is ignored and the existing instance keeps its
        // original activity.
        fun getInstance(activity: Activity): DcLocationUtils {
            if (uniqueInstance == null) {
                synchronized(DcLocationUtils::class.java) {
                    if (uniqueInstance == null) {
                        addressCallbacks = ArrayList()
                        uniqueInstance = DcLocationUtils(activity)
                    }
                }
            }
            return uniqueInstance!!
        }
    }

    /**
     * Receives results from both the location path and the address path. The failure methods carry
     * no reason: locationFail comes from sendLocation(null), and addressFail comes from
     * getAddress.
     */
    interface AddressCallback {
        fun addressFail() //获取地址失败回调
        fun locationFail() //获取经纬度失败回调
        fun onGetAddress(address: Address?) //获取地址回调
        fun onGetLocation(location: Location?) //获取经纬度回调
    }

    fun getAddressCallback(): AddressCallback? {
        return addressCallback
    }

    /**
     * A non-null argument replaces the persistent callback. Null instead removes the continuous
     * updates, clears the singleton and unregisters the settings observer. Neither case touches
     * the addressCallbacks list.
     */
    fun setAddressCallback(addressCallback: AddressCallback?) {
        Log.d(
            TAG,
            "setAddressCallback==${this.addressCallback != null}============isInit：${isInit}"
        )
        if (addressCallback != null) {
            this.addressCallback = addressCallback
        } else {
            removeLocationUpdatesListener()
            mContext.contentResolver.unregisterContentObserver(mGpsMonitor)
        }
    }

    /**
     * 根据经纬度获取地址
     * @param language 地址语言
     */
    fun getAddress(latitude: Double, longitude: Double, language: DLanguage) {
        Log.d(
            TAG,
            "getAddress===${language.name}===========latitude：$latitude  longitude：$longitude"
        )
        // The enum's name becomes the locale's language code, so the geocoder is asked for place
        // names in that language. The language field of the class plays no part here, because the
        // parameter shadows it.
        val locale = Locale(language.name)
        // A Geocoder lookup blocks until it returns, so the work runs on a new plain thread. Every
        // outcome is posted back to the main thread through a coroutine before any callback runs.
        thread {
            val geocoder = Geocoder(mContext, locale)
            Log.d(TAG, "getAddress===${Geocoder.isPresent()}===================")
            // An IOException, such as no network, is told to the callbacks as an address failure.
            try {
                //获取特定语言位置信息
                val locationList = geocoder.getFromLocation(latitude, longitude, 1)
                if (locationList.isNullOrEmpty()) {
                    Log.d(
                        TAG,
                        "getAddress===========locationFail========addressCallback ====addressCallbacks"
                    )
                    // Failure order: the persistent callback first, then each one-shot callback,
                    // then the list is emptied. The success path below uses the same order.
                    CoroutineScope(Dispatchers.Main + defaultExceptionHandler).launch {
                        supervisorScope {
                            addressCallback?.addressFail()
                            if (addressCallbacks != null) {
                                for (addressCallback in addressCallbacks!!) addressCallback.addressFail() //获取地址失败回调
                                addressCallbacks!!.clear()
                            }
                        }
                    }

                    return@thread
                }
                // The list is known to be non-empty here. getAndPrintAddress logs every line and
                // returns the first address.
                val address = getAndPrintAddress(locationList, latitude, longitude)
                val countryName = address.countryName
                val countryCode = address.countryCode
                val adminArea = address.adminArea
                val locality = address.locality
                val subLocality = address.subLocality
                val featureName = address.featureName

                println("address=====countryName:${countryName} countryCode:${countryCode} adminArea:${adminArea} locality:${locality} subLocality:${subLocality} featureName:${featureName}")
                var index = 0
                // getAddressLine returns null once the index passes the last line, which ends the
                // loop. An address with no lines prints nothing.
                while (address.getAddressLine(index) != null) {
                    val addressLine = address.getAddressLine(index)
                    println("addressLine=====$addressLine")
                    index++
                }
                // With no listener of either kind there is no one to tell, so no coroutine is
                // started. After getInstance the list is non-null even when it is empty, so this
                // return happens only if the list was never created.
                if (addressCallback == null && addressCallbacks == null) {
                    return@thread
                }
                CoroutineScope(Dispatchers.Main + defaultExceptionHandler).launch {
                    Log.d(
                        TAG,
                        "getAddress============== CoroutineScope(Dispatchers.Main).launch=====addressCallback ====addressCallbacks"
                    )
                    supervisorScope {
                        addressCallback?.onGetAddress(address) //获取地址回调
                        if (addressCallbacks != null) {
                            for (addressCallback in addressCallbacks!!) addressCallback.onGetAddress(address) //获取地址回调
                            addressCallbacks!!.clear()
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                CoroutineScope(Dispatchers.Main + defaultExceptionHandler).launch {
                    addressCallback?.addressFail()
                    addressCallbacks?.apply { forEach { it.addressFail() }; clear() }
                }
            }
        }
    }


    /**
     * Runs the full location flow and needs ACCESS_FINE_LOCATION; without it, locationFail is
     * reported and nothing starts. It sends the best cached fix at once, then leaves GNSS status,
     * network and GPS updates running until removeLocationUpdatesListener. If no provider has a
     * cached fix, nothing is sent here, and the first later send comes from
     * getLngAndLatWithNetwork or from an update.
     */
    fun getLocation(): Unit {
        Log.d(
            TAG,
            "val location: Unit===========获取所有可用的位置提供器========"
        )
        this.locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (locationManager == null) {
            Log.d(TAG, "val location: Unit===========获取所有可用的位置提供器===获取位置管理器失败=addressCallbacks=locationFail===")
            sendLocation(null)
            return
        }
        if (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, "val location: Unit===========获取所有可用的位置提供器===无ACCESS_FINE_LOCATION权限=addressCallbacks=locationFail===")
            sendLocation(null)
            return
        }
        val bestLocation = getBestPositionFromProviders()
        if (bestLocation != null) {
            Log.d(
                TAG,
                "val location: Unit=====获取所有可用的位置提供器====bestLocation==addressCallbacks ====onGetLocation======显示当前设备的位置信息==$bestLocation"
            )
            sendLocation(bestLocation)
        }
        // Any earlier GNSS callback is unregistered first, so repeated getLocation calls keep only
        // one registered.
        gnssStatusListener?.let { LocationManagerCompat.unregisterGnssStatusCallback(locationManager!!, it) }
        gnssStatusListener = object : GnssStatusCompat.Callback() {
            override fun onSatelliteStatusChanged(status: GnssStatusCompat) {
                super.onSatelliteStatusChanged(status)
                val satelliteCount = status.satelliteCount
                // The counters restart at zero for each report, so they describe only the latest
                // satellite snapshot. Example: C/N0 values of 25, 33 and 40 give 2 satellites at
                // 30 dB-Hz and 1 at 37 dB-Hz.
                cn0DbHz30SatelliteCount = 0
                cn0DbHz37SatelliteCount = 0
                var cn0DbHz = 0.0f
                var satelliteStatus = ""
                for (i in 0..<satelliteCount) {
                    val svid = status.getSvid(i)

//                    cn0DBHz: 卫星信噪比
                    cn0DbHz = status.getCn0DbHz(i)
                    satelliteStatus =
                        "${satelliteStatus}svid:$svid,cn0DbHz:${cn0DbHz}\n"
                    if (cn0DbHz >= 30) cn0DbHz30SatelliteCount++
                    if (cn0DbHz >= 37) cn0DbHz37SatelliteCount++
                }
            }
        }
        // Callbacks run on the calling thread's looper, or on the main looper when the calling
        // thread has none.
        LocationManagerCompat.registerGnssStatusCallback(
            locationManager!!,
            gnssStatusListener!!,
            Handler(Looper.myLooper() ?: Looper.getMainLooper())
        )
        gnssStatusListenerAdded = true
        Log.d(TAG, "==Google服务被墙的解决办法==")
        /***********************Google服务被墙的解决办法*********************************/
        getLngAndLatWithNetwork()
        /**
         * 使用GPS_PROVIDER提供的位置更新
         */
        Log.d(TAG, "location==========GPS_PROVIDER==请求间隔5秒===locationListener===addressCallbacks onGetLocation")
        // Uses the same 5000 ms and 10 m thresholds as the network request. Each failure is
        // logged, and the rest of the flow is unaffected.
        try {
            locationManager!!.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                MIN_TIME.toLong(),
                MIN_DISTANCE.toFloat(),
                locationListener
            )
        } catch (ex: SecurityException) {
            Log.e(TAG, "Fail to request location update", ex)
        } catch (ex: IllegalArgumentException) {
            Log.e(TAG, "Network provider does not exist", ex)
        } catch (ex: Exception) {
            Log.e(TAG, "requestLocationUpdates Exception", ex)
        }
        Log.d(
            TAG,
            "val location: Unit==========开启=NETWORK_PROVIDER====检测间隔5秒===locationListener==="
        )
    }


    /**
     * 获取所有可用的位置提供器
     */
    private fun getBestPositionFromProviders(): Location? {

        if (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, "getBestPositionFromProviders===无ACCESS_FINE_LOCATION权限====")
            return null
        }
        // Only enabled providers are asked for their cached fix. Providers with none are skipped,
        // and the winner is picked pair by pair with isBetterLocation against the best found so
        // far.
        val providers=locationManager!!.getProviders(true)
        Log.d(TAG,
            "getBestPositionFromProviders=====获取所有可用的位置提供器==${providers.size}===${providers}====")
        var bestLocation: Location? = null
        for (provider in providers) {
            val loc = locationManager!!.getLastKnownLocation(provider) ?: continue
            if (isBetterLocation(loc, bestLocation)) {
                Log.d(
                    "LocationUtils",
                    "==Found best last known location: =="+loc
                )
                bestLocation = loc
            }
        }
        return bestLocation
    }

    /**
     * Returns the name of the enabled provider that best matches the criteria below, or null when
     * none matches. locationManager must already be set.
     */
    @SuppressLint("MissingPermission")
    private fun getBestProvider(): String? {
        Log.d("LocationUtils", "==getBestProvider=================")
        //Criteria类是一个用于匹配合适的定位提供者的参考标准
        //Criteria标准：通过多个条件来指定合适的定位提供者
        //Criteria的设置有5大标准：精准度、电量、海拔信息、方位信息和速度信息。
        val criteria = Criteria()
        //设置精准度为粗略
        criteria.accuracy = Criteria.ACCURACY_COARSE
        //海拔信息是否为必须的：否
        criteria.isAltitudeRequired = false
        //方位信息是否为必须的：否
        criteria.isBearingRequired = false
        //允许产生费用
        criteria.isCostAllowed = true
        //设置功耗为Criteria.POWER_LOW低功耗
        criteria.powerRequirement = Criteria.POWER_LOW
        //参数一：Criteria设置的标准，参数二：是否在已开启的定位服务中进行匹配
        return locationManager!!.getBestProvider(criteria, true)
    }

    /**
     * Logs every line of every address, then returns the first address. An empty list would throw
     * at index 0, so callers must check for emptiness first, as getAddress does.
     */
    private fun getAndPrintAddress(locationList: List<Address>, latitude: Double, longitude: Double): Address {
        System.out.println("getBestAddress=====${locationList}")
        locationList.forEach {
            var addressCount=0
            while (it.getAddressLine(addressCount) != null) {
                val addressLine = it.getAddressLine(addressCount)
                System.out.println("getBestAddress=====0000:${addressLine}")
                addressCount++
            }
        }
        return locationList[0]
    }

    @SuppressLint("MissingPermission")
    private fun removeLocationUpdatesListener() {
        /**
         * 移除定位
         */
        // Clearing the singleton makes the next getInstance build a fresh object with a new
        // empty callback list and a newly registered settings observer.
        uniqueInstance=null
        if (locationManager != null) {
            // Removes the shared listener from every provider it was registered with, then removes
            // the GNSS callback if getLocation added one. The settings observer is unregistered
            // separately, by setAddressCallback.
            locationManager!!.removeUpdates(locationListener)
            if (gnssStatusListenerAdded && gnssStatusListener != null) {
                LocationManagerCompat.unregisterGnssStatusCallback(
                    locationManager!!,
                    gnssStatusListener!!
                )
            }
        }
    }


    /**
     * 增加地址回调监听
     * @param addressCallback
     */
    fun addAddressCallback(addressCallback: AddressCallback) {
        // Duplicates are kept, so a callback added twice is called twice on the next delivery and
        // then dropped with the rest. This needs getInstance to have created the list.
        addressCallbacks!!.add(addressCallback)
    }

    /**
     * 取消地址回调监听
     * @param addressCallback
     */
    fun removeAddressCallback(addressCallback: AddressCallback) {
        // Removes a single occurrence. The contains check makes a callback that is not in the list
        // a no-op.
        if (addressCallbacks!!.contains(addressCallback)) addressCallbacks!!.remove(
            addressCallback
        )
    }

    fun containAddressCallback(addressCallback: AddressCallback): Boolean {
        // Returns false, not an error, when the list was never created.
        return addressCallbacks?.contains(addressCallback) == true
    }

    /**
     * 清除全部地址回调监听
     */
    fun clearAddressCallback() {
        addressCallbacks!!.clear()
    }


    /**
     * 通过Network_provider获取经纬度 精度低
     */
    public fun getLngAndLatWithNetwork(): Unit {
        // Requires ACCESS_FINE_LOCATION, even for the network provider. Without it the method does
        // nothing at all, not even a failure callback.
        if (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, "lngAndLatWithNetwork==========无ACCESS_FINE_LOCATION权限====do nothing")
            return
        }
        //获取地理位置管理器
        val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        Log.d(TAG, "lngAndLatWithNetwork==========NETWORK_PROVIDER==请求间隔5秒===locationListener===addressCallbacks onGetLocation")
        // Registers the shared locationListener for network fixes every 5000 ms or 10 m. The local
        // manager shadows the field, which stays unchanged.
        try {
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                MIN_TIME.toLong(),
                MIN_DISTANCE.toFloat(),
                locationListener
            )
        } catch (ex: SecurityException) {
            Log.e(TAG, "0000 Fail to request location update", ex)
        } catch (ex: IllegalArgumentException) {
            Log.e(TAG, "0000 Network provider does not exist", ex)
        } catch (ex: Exception) {
            Log.e(TAG, "0000 requestLocationUpdates 0000 Exception", ex)
        }
        // The last-known network fix is sent when it beats the stored one. With nothing stored it
        // is sent even when null, and sendLocation then reports locationFail and empties the
        // one-shot list.
        val networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (location == null || isBetterLocation(networkLocation, location)) {
            sendLocation(networkLocation)
        }
    }

    /**
     * 判断定位服务是否开启
     *
     * @param context
     * @return true 表示开启
     */
    fun isLocServiceEnable(context: Context): Boolean {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        val gps: Boolean =
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // True when either provider is on. This is the check the settings observer uses to decide
        // whether to fetch.
        return gps||isNetWorkEnable(context)
    }
    /**
     * 判断网络服务是否开启
     *
     * @param context
     * @return true 表示开启
     */
    fun isNetWorkEnable(context: Context): Boolean {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
        return locationManager
            .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Checks the device-wide location switch according to API level. From API 19 to 27 it reads
     * LOCATION_MODE and treats anything but off as on, with a missing setting giving false. From
     * API 28 it asks the manager directly. On older levels a non-blank allowed-providers string,
     * other than the text null, counts as on.
     */
    private fun isLocationServiceEnabled(locationManager: LocationManager, context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            //如果大于等于4.4，小于28
            try {
                val locationMode: Int = Settings.Secure.getInt(
                    context.contentResolver,
                    Settings.Secure.LOCATION_MODE
                )
                if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                    return true
                }
            } catch (e: Settings.SettingNotFoundException) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //如果大于等于28
            return locationManager.isLocationEnabled
        } else {
            //小于4.4
            val locationProviders = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            if (locationProviders != null && !locationProviders.trim()
                    .equals("null", ignoreCase = true) && locationProviders.trim().length > 0
            ) {
                return true
            }
        }
        return false
    }

    /**
     * One-shot fetch. It sends the best cached fix straight away, then asks each permitted and
     * enabled provider for one fresh fix and sends it if it is better. Fine permission gates GPS,
     * while fine or coarse permission gates the network provider. With neither, the stored
     * location is cleared and locationFail is reported.
     */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(activity: Activity, timeout: Long) {
        System.out.println("getLocation=====${timeout}")
        var loc: Location? = null
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val netEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        val gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        Log.d(
            "LocationUtils",
            "getLocation=====netEnable:${netEnable}" + "============gpsEnable:" + "${gpsEnable}"
        )
        val hasFineLocationPermission =
            (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
        val hasCoarseLocationPermission =
            (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
        Log.d(
            "LocationUtils",
            "getLocation=====locationPermission:" + "${hasFineLocationPermission}" + " locationNetPermission:" + "${hasCoarseLocationPermission}"
        )
        //定位成功标记
        var hasSendResult = false
        // These are nullable locals so that each listener can null itself and cancel the other,
        // and the timeout task reads their latest values. Kotlin captures such locals by
        // reference, not by copy.
        var gpsListener: LocationListener? = null
        var networkListener: LocationListener? = null
        try {

            if (!hasFineLocationPermission && !hasCoarseLocationPermission) {
                location = null
                sendLocation(null)
                return
            }
            // Seeds loc with the better cached fix: the GPS fix first, which the network fix
            // replaces only if isBetterLocation prefers it.
            if (gpsEnable && hasFineLocationPermission) {
                //gps可能没有缓存
                val locationReal =
                    locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                Log.d("LocationUtils", "getLocation=====getLastKnownGPS_PROVIDERLocation ${locationReal != null} ")
                if (isBetterLocation(locationReal,loc)){
                    loc = locationReal
                }
            }
            if (netEnable && (hasFineLocationPermission || hasCoarseLocationPermission)) {
                val locationReal =
                    locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                Log.d("LocationUtils", "getLocation=====getLastKnownNETWORK_PROVIDERLocation ${locationReal != null}")
                if (isBetterLocation(locationReal,loc)){
                    loc = locationReal
                }
            }
            // Used only below API 30, through requestSingleUpdate. The first GPS fix ends both
            // single requests: it removes itself and, once something has been sent, the pending
            // network request too.
            gpsListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    if (isBetterLocation(location,loc)){
                        Log.d("LocationUtils", "gpsListener============isBetterLocation")
                        loc = location
                    }
                    locationManager.removeUpdates(this)
                    gpsListener = null

                    //注意：这里不能直接return; 因为还要等networkListener
                    if (loc != null) {
                        sendLocation(loc)
                        hasSendResult = true
                        if (networkListener != null) {
                            locationManager.removeUpdates(networkListener!!)
                        }
                    }
                }

                override fun onStatusChanged(
                    provider: String?,
                    status: Int,
                    extras: Bundle?,
                ) {
                }

                override fun onProviderEnabled(provider: String) {
                    handleGps(true)
                }

                override fun onProviderDisabled(provider: String) {
                    handleGps(false)
                }
            }
            // Unlike the GPS listener, a network fix removes only itself. A GPS fix can therefore
            // still arrive and be sent afterwards.
            networkListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    if (isBetterLocation(location,loc)){
                        Log.d("LocationUtils", "networkListener============isBetterLocation")
                        loc = location
                    }
                    if (loc != null) {
                        sendLocation(loc)
                    }
                    locationManager.removeUpdates(this)
                    networkListener = null
                }

                override fun onStatusChanged(
                    provider: String?,
                    status: Int,
                    extras: Bundle?,
                ) {
                }

                override fun onProviderEnabled(provider: String) {
                    handleGps(true)
                }

                override fun onProviderDisabled(provider: String) {
                    handleGps(false)
                }
            }
//Android11出现的方式获取单次定位 API 30
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and up, each provider delivers one current fix, or null, on the main
                // executor. Null results and fixes no better than loc are ignored, so a fresh fix
                // is sent only when it improves on the one already chosen here.
                if (hasFineLocationPermission) {
                    val gpsConsumer =
                        Consumer { location: Location? ->
                            if (location != null) {
                                if (isBetterLocation(location, loc)) {
                                    Log.d("LocationUtils", "gpsConsumer============isBetterLocation")
                                    loc = location
                                    sendLocation(loc)
                                }
                            }
                        }
                    if (gpsEnable) {
                        locationManager.getCurrentLocation(
                            LocationManager.GPS_PROVIDER,
                            null,
                            activity.mainExecutor,
                            gpsConsumer
                        )
                    }
                }
                if (hasFineLocationPermission || hasCoarseLocationPermission) {
                    val networkConsumer =
                        Consumer { location: Location? ->
                            if (location != null) {
                                if (isBetterLocation(location, loc)) {
                                    Log.d("LocationUtils", "networkConsumer============isBetterLocation")
                                    loc = location
                                    sendLocation(loc)
                                }
                            }
                        }
                    if (netEnable) {
                        locationManager.getCurrentLocation(
                            LocationManager.NETWORK_PROVIDER,
                            null,
                            activity.mainExecutor,
                            networkConsumer
                        )
                    }
                }
            } else {
                // Below API 30, a null looper makes the single updates arrive on the calling
                // thread's looper.
                if (gpsEnable && hasFineLocationPermission) {
                    locationManager.requestSingleUpdate(
                        LocationManager.GPS_PROVIDER,
                        (gpsListener)!!,
                        null
                    )
                }
                if (netEnable && (hasFineLocationPermission || hasCoarseLocationPermission)) {
                    locationManager.requestSingleUpdate(
                        LocationManager.NETWORK_PROVIDER, (networkListener)!!,
                        null
                    )
                }
            }
            // Normally no fresh fix has arrived yet, so the cached best is sent here. A null fix
            // reports locationFail and empties the one-shot list before any fresh fix can reach
            // it, leaving later fixes only to the persistent callback.
            if (!hasSendResult) {
                sendLocation(loc)
            }
            // Single updates below API 30 that have not come within timeout ms are removed.
            uiThreadHandler.postDelayed({
                if (gpsListener != null) {
                    locationManager.removeUpdates(gpsListener!!)
                }
                if (networkListener != null) {
                    locationManager.removeUpdates(networkListener!!)
                }
            }, timeout)
        } catch (e: SecurityException) {
            Log.d("LocationUtils", "SecurityException============$e")
            // On a security failure the last stored location is sent again. When none is stored,
            // this reports locationFail.
            sendLocation(location)
        }
    }

    /**
     * 在不引入其他公司的sdk的情况下，Android判断获取最优异的定位，一种算法如下：
     * 1. 时间优先、即新定位优先于老定位
     * 2. 精度次之, 即定位精度越高，越优先
     * @param newLocation 新定位点
     * @param oldLocation 老定位点
     * @return boolean 新定位点是否更优
     */
    private fun isBetterLocation(
        newLocation: Location?,
        oldLocation: Location?,
    ): Boolean {
        //最优原则：
        // 即如果 timeDelta > 0 表示 new 更新，否则old更新
        // new比old更新是占优的，否则返回老的location
        if (newLocation == null) {
            return false
        }
        if (oldLocation == null) {
            return true
        }
        // Location times are UTC milliseconds. A gap of more than 120000 ms, two minutes, decides
        // on its own: the newer fix wins and the older one loses.
        val timeDelta = newLocation.time - oldLocation.time
        val isSignificantlyNewer = timeDelta > 120000
        val isSignificantlyOlder = timeDelta < -120000
        val isNewer = timeDelta > 0
        if (isSignificantlyNewer) { //新定位比老定位新2分钟以上，取新的定位
            return true
        } else if (isSignificantlyOlder) { //新定位比老定位旧2分钟以上，直接取老的定位
            return false
        }
        // Accuracy is a radius in metres, where larger means worse, and toInt truncates toward
        // zero. So, contrary to the names, a negative accuracyDelta means the new fix is tighter,
        // and differences under 1 m count as equal: 19.5 against 20 gives 0.
        val accuracyDelta = (newLocation.accuracy - oldLocation.accuracy).toInt()
        val isMoreAccurate = accuracyDelta > 0
        val isLessAccurate = accuracyDelta < 0
        // This flag means the new radius is more than 200 m wider. Example: old 20 m at t=0 and
        // new 50 m at t=60000 from the same provider give a delta of 30, newer and within 200, so
        // true; from another provider the result is false.
        val isSignificantlyLessAccurate = accuracyDelta > 200
        // 检查新的定位是否来自相同的操作源
        val isFromSameProvider: Boolean =
            (newLocation.provider == oldLocation.provider)

        //判断什么时候返回new location 否则就是这里默认return false老的
        return if (isLessAccurate) { //精度上,新的更优
            // Within two minutes a tighter fix wins even when it is older. Example: a new 10 m fix
            // taken 30 s before an old 20 m fix gives a delta of -10, so true.
            true
        } else if (isNewer && !isMoreAccurate) { //新更新，精度不变
            true
        } else isNewer && !isSignificantlyLessAccurate && isFromSameProvider
        //新更新，精度稍微差一些，但不是特别离谱的差且同源
    }
    /**
     * Every path delivers through here. It stores loc, including null, in the shared location,
     * then calls each one-shot callback and empties the list, and only then calls the persistent
     * callback. It runs on whichever thread called it, unlike getAddress, which posts to the main
     * thread.
     */
    private fun sendLocation(loc: Location?) {
        println("sendLocation=========${loc?.toString()}")
        location = loc
        if (loc == null) {
            if (addressCallbacks != null) {
                for (addressCallback in addressCallbacks!!) addressCallback.locationFail() //获取经纬度失败回调
                addressCallbacks!!.clear()
            }
            addressCallback?.locationFail()
            return
        }
        if (addressCallbacks != null) {
            for (addressCallback in addressCallbacks!!) addressCallback.onGetLocation(
                location
            )
            addressCallbacks!!.clear()
        }
        addressCallback?.onGetLocation(location)
    }

    /**
     * Asks whether the given fix was mocked. API 31 and up use isMock and API 23 to 30 use
     * isFromMockProvider, both false for a null location. Older levels ignore the location and
     * read the device-wide mock_location secure setting.
     */
    public fun isOpenMockLocation(location: Location?): Boolean {
        var isOpen = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isOpen = location?.isMock == true
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            isOpen = location?.isFromMockProvider == true
        } else {
            isOpen = Settings.Secure.getInt(mContext.contentResolver, "mock_location", 0) != 0
        }
        Log.e("isOpenMockLocation", "${if (isOpen)"开" else "关"}")
        return isOpen
    }

    /**
     * Called by the settings observer and by every listener's provider enabled or disabled events.
     * One change of the location switch can therefore produce more than one event.
     */
    fun handleGps(isOpen: Boolean) {
        if (DcCommonLibPlugin.dcEventChannelSink == null) {
            Log.d(
                TAG,
                "handleGps===data ==null ========isOpen：false"
            )
            return
        }
        // Events are posted to the main thread because the Flutter event sink must be called
        // there, and they are delayed 100 ms. The payload is {"type": gps, "data": {gps: isOpen}}.
        // When no sink exists, then or at delivery, the event is dropped.
        uiThreadHandler.postDelayed({
            val result = hashMapOf(
                "type" to DcEventChannel.gps.name,
                "data" to hashMapOf(DcEventChannel.gps.name to isOpen)
            )
            DcCommonLibPlugin.dcEventChannelSink?.success(result)
            Log.d(TAG, "handleGps===result$result========")
        }, 100)
    }

    /**
     * The status comes from the caller and is forwarded unchanged; nothing in this class
     * interprets it.
     */
    fun handleLocationPermission(status: Int) {
        if (DcCommonLibPlugin.dcEventChannelSink == null) {
            Log.d(
                TAG,
                "handleLocationPermission===data ==null ========status：false"
            )
            return
        }
        // Same delivery as handleGps, with the permission status as the payload value.
        uiThreadHandler.postDelayed(Runnable {
            val result = hashMapOf(
                "type" to DcEventChannel.locationPermission.name,
                "data" to hashMapOf(DcEventChannel.locationPermission.name to status)
            )
            DcCommonLibPlugin.dcEventChannelSink?.success(result)
            Log.d(TAG, "handleLocationPermission===result========$result")
        }, 100)
    }
}

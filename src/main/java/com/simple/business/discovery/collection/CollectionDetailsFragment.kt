/*
 * Shows one jigsaw collection's images in a two-column grid on the collection's background color,
 * under a header image that fades into that color, with the user's diamond balance and an unlock
 * bar. onCreate parses the collection from the JSON in the arguments and registers with EventBus.
 * onCreateView builds the views and only then starts loadCollectionDetails. The repository
 * callback passes the images to showImages, which fills the adapter, decides the unlock bar and
 * hides the loader; on failure it shows the retry layout. EventBus events keep the balance, the
 * unlock bar and single images current until onDestroy unregisters.
 */
package com.simple.business.discovery.collection

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.simple.App
import com.simple.R
import com.simple.common.model.event.CollectionBuyFinishEvent
import com.simple.common.model.event.JigsawImageDeletedFinishEvent
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.model.event.MoneyChangedEvent
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawCollection
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.user.UserProxy
import com.simple.common.widget.LottieLoadingView
import com.simple.common.widget.UserMoneyView
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.actions.CountToast

class CollectionDetailsFragment : BaseFragment() {

    private var rootView: ViewGroup? = null
    private var recyclerView: RecyclerView? = null

    private var priceBar: View? = null
    private var priceText: TextView? = null
    private var moneyView: UserMoneyView? = null


    private var adapter: CollectionDetailsAdapter? = null

    /**
     * Set only in onCreate; later steps dereference it with !!, which is why onCreateView returns
     * early when it is null.
     */
    private var collection: JigsawCollection? = null
    private var loadingView: LottieLoadingView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with the unregister in onDestroy; between the two, the @Subscribe handlers below
        // receive events.
        EventBus.getDefault().register(this)

        arguments?.let {
            // params_extra carries the whole collection as JSON, and toObject turns it back into a
            // JigsawCollection.
            val json = it.getString("params_extra")!!

            collection = json.toObject(JigsawCollection::class.java)

            // A collection that fails to parse closes the host activity instead of showing an
            // empty screen.
            if (collection == null) {
                activity?.finish()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a collection onCreate has already finished the activity; no view is built.
        if (collection == null) return null

        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_collection_details, null, false) as ViewGroup

        val topView = rootView!!.findViewById<View>(R.id.top_layout)
        adjustTopMargin(topView)


        rootView?.run {
            setBackgroundColor(Color.parseColor(collection!!.getBgColor()))

            adapter = CollectionDetailsAdapter()
            recyclerView = findViewById(R.id.collection_details_list)

            collection?.run {
                val imageView = findViewById<ImageView>(R.id.image)
                val titleView = findViewById<TextView>(R.id.title)
                val gradientView = findViewById<View>(R.id.gradient_view)

                GlideApp.with(requireContext())
                    .load(collection!!.getTopImageUrl())
                    .into(imageView)

                // 解析颜色字符串
                val bgColor: Int = Color.parseColor(getBgColor())

                // 设置渐变颜色
                val translucentBgColor = Color.argb(190, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor))
                // All three stops use the same RGB at alpha 255, 190 and 0. For #3366FF that gives
                // 0xFF3366FF, 0xBE3366FF and 0x003366FF, and BOTTOM_TOP puts the opaque stop at
                // the bottom, so the header image fades into the page color.
                val transparentBgColor = Color.argb(0, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor))

                // 创建渐变对象
                val gradient = GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(bgColor, translucentBgColor, transparentBgColor)
                )

                // 将渐变应用到视图背景
                gradientView.background = gradient

                titleView.text = getTitle()

                setBackgroundColor(Color.parseColor(getBgColor()))

                findViewById<View>(R.id.back).setOnClickListener(BackClickListener(this@CollectionDetailsFragment))

            }


            moneyView = findViewById(R.id.user_money)
            // This is the balance at creation; onMoneyChangedEvent refreshes it afterwards.
            moneyView!!.setCoinCount(UserProxy.diamond)
            moneyView!!.setOnClickListener(MoneyClickListener(this@CollectionDetailsFragment))

            val layoutManager = GridLayoutManager(context, 2)
            recyclerView?.layoutManager = layoutManager
            recyclerView?.adapter = adapter
            // Starts with an empty image list so the adapter already holds the collection;
            // showImages replaces the list once loading succeeds.
            adapter?.setCollection(collection!!, ArrayList())


            loadingView = findViewById(R.id.loading)
            // Retrying repeats the same repository load, including the same-day local file check.
            loadingView?.setRetryClickListener { onRetryClick() }

            priceBar = findViewById(R.id.price_bar)
            priceText = findViewById(R.id.price_text)

        }

        // Runs after every view lookup because the callback touches recyclerView, priceBar,
        // priceText and loadingView.
        loadCollectionDetails()

        return rootView
    }

    private fun loadCollectionDetails() {
        // false selects the regular details endpoint, not the blind-box one, whenever the server
        // is asked.
        CollectionRepository.loadCollection(collection!!.id, object : CollectionRepository.CollectionCallback {
            override fun onLoaded(collection: JigsawCollection?) {

                // A null collection, a null images list, or any exception while showing the images
                // all fall through to the retry layout and the network-error toast; only a
                // successful showImages returns early.
                if (collection != null) {
                    try {
                        showImages(collection.images!!)
                        return
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }

                loadingView?.showRetryLayout()
                val app = App.getInstance()!!
                CountToast.Companion.show(app, app.getString(R.string.network_error), 0)


            }
        }, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this);
    }

    private fun updateUnlockView() {
        // A purchased collection hides the bar. Otherwise the bar shows the fixed price of 400 and
        // wires the unlock button.
        if (BuyCollectionCache.containsCollection(collection!!.id)) {
            priceBar!!.visibility = View.GONE
        } else {
            priceBar!!.visibility = View.VISIBLE
            priceText!!.text = "400"

            priceBar!!.findViewById<View>(R.id.unlock).setOnClickListener { onUnlockClick() }
        }
    }

    /**
     * Makes the grid visible and hides the loader only after the adapter has the images and the
     * unlock bar is decided.
     */
    fun showImages(images: List<JigsawImage>) {
        recyclerView!!.visibility = View.VISIBLE
        adapter?.setCollection(collection!!, images)

        updateUnlockView()

        loadingView?.visibility = View.GONE
    }

    fun onUnlockClick() {
        // The check and the deduction use the same 400 shown in priceText. With a balance of 350
        // only the insufficient-funds toast appears and nothing is spent.
        if (UserProxy.diamond >= 400) {
            UserProxy.incrementDiamond(-400)

            // Recording the purchase is handed to BuyCollectionCache. The bar is not refreshed
            // here but when a CollectionBuyFinishEvent arrives.
            BuyCollectionCache.fetchCollections(PurchasedCollectionSaver(collection!!))

            val app = App.getInstance()!!
            CountToast.Companion.show(app, app.getString(R.string.unlocked_successfully), 0)

        } else {
            val app = App.getInstance()!!
            CountToast.Companion.show(app, app.getString(R.string.inadequate_insufficient_funds), 1)

        }
    }

    fun onRetryClick() {
        loadCollectionDetails()
    }

    /**
     * MAIN delivery lets these handlers touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoneyChangedEvent(event: MoneyChangedEvent) {

        // The balance is read from UserProxy, not from the event.
        moneyView!!.setCoinCount(UserProxy.diamond)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCollectionBuyFinishEvent(event: CollectionBuyFinishEvent) {

        // After a purchase the cache is checked again so the bar disappears, and the adapter's
        // video option is turned off.
        updateUnlockView()

        adapter?.setVideoEnabled(false)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageDeletedFinishEvent(event: JigsawImageDeletedFinishEvent) {
        // Deleted and saved images are both handled by refreshing that image in the adapter.
        adapter?.updateImage(event.image)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageSaveFinishEvent(event: JigsawImageSaveFinishEvent) {
        adapter?.updateImage(event.image)
    }
}

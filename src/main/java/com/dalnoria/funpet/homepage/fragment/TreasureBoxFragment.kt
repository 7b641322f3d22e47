/*
 * Shows a pet encyclopedia as two lists: menu titles for the chosen pet type, and the articles
 * under the selected title. getWikiMenu reads and parses both bundled JSON files on a worker
 * thread and keeps only the menus for the current pet. It then selects the first menu and posts
 * the list to the UI thread, where getArticleList filters the cached articles by currentId.
 * currentId is shared between the worker code, the title adapter's click handler and
 * getArticleList. isChooseCat drives both the menu filter and the toggle's look. A banner ad is
 * requested on every resume.
 */
package com.dalnoria.funpet.homepage.fragment

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.ad.AdCallback
import com.dalnoria.funpet.base.adapter.CommonAdapter
import com.dalnoria.funpet.base.fragment.LazyFragment
import com.dalnoria.funpet.homepage.adapter.EncyclopediaContentAdapter
import com.dalnoria.funpet.homepage.entity.BannerBean
import com.dalnoria.funpet.homepage.entity.EncyclopediaContentBean
import com.dalnoria.funpet.homepage.entity.EncyclopediaTitleBean
import com.dalnoria.funpet.utils.AdUtil
import com.dalnoria.funpet.utils.FileUtils
import com.dalnoria.funpet.utils.eventChestWiki
import com.dalnoria.funpet.utils.eventChestWikiView
import com.dalnoria.funpet.utils.eventTreasureBox
import com.dalnoria.funpet.utils.showWebViewActivity
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.concurrent.Executors

class TreasureBoxFragment : LazyFragment(), View.OnClickListener {

    private lateinit var mEncyclopediaTitleAdapter: CommonAdapter<EncyclopediaTitleBean>
    private lateinit var mEncyclopediaContentAdapter: EncyclopediaContentAdapter
    private var allMenuList: List<EncyclopediaTitleBean>? = null
    private var allArticleList: List<EncyclopediaContentBean>? = null

    private var bannerList: MutableList<BannerBean> = arrayListOf()
    var currentId = ""
    private lateinit var mTTAd: TTNativeExpressAd

    override fun getLayoutId(): Int {
        return R.layout.frament_treasure_box
    }

    override fun initData() {
        setSwitchPets()
        requireView().findViewById<LinearLayout>(R.id.switch_pets).setOnClickListener(this)
        mEncyclopediaTitleAdapter = object : CommonAdapter<EncyclopediaTitleBean>(context, R.layout.item_encycloped_title) {
            override fun convert(holder: ViewHolder?, t: EncyclopediaTitleBean?, position: Int) {
                val title = holder?.getView<TextView>(R.id.title)
                title?.text = t?.title
                t ?: return
                // Each bind sets the highlight from currentId, so the full rebind below is what
                // moves the highlight to the tapped row.
                title?.isSelected = t.id == currentId

                holder?.getConvertView()?.setOnClickListener {
                    // Tapping the title that is already selected sends no event and loads nothing.
                    if (currentId != t.id) {
                        eventChestWiki(t.title)
                        currentId = t.id
                        // currentId must change before this rebind and before getArticleList,
                        // which filters by it.
                        notifyDataSetChanged()
                        getArticleList()
                    }
                }
            }
        }
        mEncyclopediaContentAdapter = EncyclopediaContentAdapter()
        // A tapped article is logged twice and then opened by its url in the web view screen, with
        // its title.
        mEncyclopediaContentAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as EncyclopediaContentBean
            activity?.let { eventTreasureBox(it, "chestArticles", item.id) }
            showWebViewActivity(activity, item.url, item.title)
            eventChestWikiView(item.title)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_encyclopedia_title).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_encyclopedia_title).adapter = mEncyclopediaTitleAdapter

        requireView().findViewById<RecyclerView>(R.id.rv_encyclopedia_content).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_encyclopedia_content).adapter = mEncyclopediaContentAdapter

        requireView().findViewById<RecyclerView>(R.id.rv_encyclopedia_content).addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                .color(Color.WHITE)
                .sizeResId(R.dimen.dp_1)
                .build())

        init()
    }

    override fun onResume() {
        super.onResume()
        initBannerExpress()
    }


    private fun init() {
        getWikiMenu()
    }

    /**
     * true means cat menus are shown. It starts true, so the first load and the toggle show cats,
     * and each switch_pets click flips it.
     */
    private var isChooseCat = true
    private fun initBannerExpress() {
        // The banner is requested only when the app enables ad slot 3, and again on every
        // onResume.
        if (!App.instance.getShowAd(3)) return
        AdUtil.getInstance().showBanner(
                activity as AppCompatActivity,
                requireView().findViewById<FrameLayout>(R.id.express_container),
                object : AdCallback() {
                    override fun onAdError() {
                    }

                    override fun onAdFinish() {
                    }
                })
    }

    private fun getWikiMenu() {
        Executors.newCachedThreadPool().submit {
            val menuJson = FileUtils.getJsonFile("wikipedia_menu.json", context)
            val articleJson = FileUtils.getJsonFile("wikipedia_article.json", context)
            // Both lists are parsed again on every call, including each pet switch, and they
            // replace the cached lists that getArticleList reads.
            this.allMenuList = Gson().fromJson(menuJson, object : TypeToken<List<EncyclopediaTitleBean>>() {}.type)
            this.allArticleList = Gson().fromJson(articleJson, object : TypeToken<List<EncyclopediaContentBean>>() {}.type)
            Log.e("TAG", "++++" + this.allArticleList?.size)
            // The menu filter keeps pets_type "1" while cats are chosen and "2" otherwise.
            val menuList = this.allMenuList?.filter {
                if (isChooseCat) {
                    // pets_type:1=cat
                    it.pets_type == "1"
                } else {
                    it.pets_type == "2"
                }
            }

            menuList?.let {
                // The first menu of the filtered list becomes the selection, so switching pets
                // resets the selection. It is set before the UI post so that getArticleList below
                // already sees it.
                currentId = it[0].id
                activity?.runOnUiThread {
                    mEncyclopediaTitleAdapter.setList(it)
                    getArticleList()
                }
            }
        }
    }

    fun getArticleList() {
        // An empty id means no menu has been selected yet, so there is nothing to filter by.
        if (currentId == "") {
            return
        }
        Executors.newCachedThreadPool().submit {
            // Only articles whose menu_id equals the selected menu are kept. If the articles have
            // not been parsed yet, the adapter is left unchanged.
            val articleList = allArticleList?.filter { it.menu_id == currentId }
            articleList?.let {
                activity?.runOnUiThread {
                    mEncyclopediaContentAdapter.setNewInstance(articleList.toMutableList())
                }
            }
        }
    }

    override fun onClick(v: View?) {
        v ?: return
        if (v.id == R.id.switch_pets) {
            isChooseCat = !isChooseCat
            setSwitchPets()
            // The menu is reloaded after the toggle is repainted, and the reload also replaces the
            // article list for the new first menu.
            getWikiMenu()
        }
    }

    /**
     * The chosen side gets dark text and a visible icon, and the other side gets white text. Its
     * icon is made INVISIBLE, so it keeps its space in the layout.
     */
    private fun setSwitchPets() {
        if (isChooseCat) {
            requireView().findViewById<TextView>(R.id.cat_text).setTextColor(ContextCompat.getColor(context!! ,R.color.color_333333))
            requireView().findViewById<ImageView>(R.id.cat_icon).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.dog_text).setTextColor(ContextCompat.getColor(context!! ,R.color.white))
            requireView().findViewById<ImageView>(R.id.dog_icon).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.cat_text).setTextColor(ContextCompat.getColor(context!! ,R.color.white))
            requireView().findViewById<ImageView>(R.id.cat_icon).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.dog_text).setTextColor(ContextCompat.getColor(context!! ,R.color.color_333333))
            requireView().findViewById<ImageView>(R.id.dog_icon).visibility = View.VISIBLE
        }
    }
}

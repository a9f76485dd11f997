/*
 * Fills rows with an icon, title and subtitle from a list of function entries, and decides what a
 * tap does from the entry's type. The checks run in order. A "kefu" entry with a phone number
 * dials it. A "rengongkefu" entry opens customer service if the user is logged in, or else shows a
 * toast. Every other entry needs a login. If logged in, "order_reminder" opens the reminder screen
 * and all other types are routed by their link. If not logged in, the login screen opens.
 */
package com.dorronor.waimai.mine.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorronor.common.activity.CustomerServiceActivity
import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.DiancanTipActivity
import com.dorronor.waimai.model.MineFunctionBean

class RvNewMineFunctionAdapter(val context: Context,
                               val data: List<MineFunctionBean.Functions>) : RecyclerView.Adapter<RvNewMineFunctionAdapter.ViewHolder>() {
    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RvNewMineFunctionAdapter.ViewHolder {
        return RvNewMineFunctionAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_item_mine_function, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RvNewMineFunctionAdapter.ViewHolder, position: Int) {
        val mineFunctionBean = data.get(position)
        // Glide clears any earlier request on the same ImageView, so a recycled row does not show
        // the previous icon.
        Glide.with(context).asBitmap().load(mineFunctionBean.photo).into(holder.ivIcon)
        holder.tvTitle.setText(mineFunctionBean.title)
        holder.tvSubTitle.setText(mineFunctionBean.intro)
        // The listener is set again on each bind, so a recycled row acts on its current entry and
        // not an old one.
        holder.rlItem.setOnClickListener(View.OnClickListener {
            // 先判断电话
            if (mineFunctionBean.type == "kefu") {
                // A "kefu" entry with a null or empty phone falls through to the login checks
                // below. When logged in, it is routed by its link like any other type.
                if (!mineFunctionBean.phone.isNullOrEmpty()) {
                    Utils.platformPhone(context, mineFunctionBean.phone)
                    return@OnClickListener
                }
            }
            // 人工客服
            if (mineFunctionBean.type == "rengongkefu") {
                // 连接人工客服,做判断
                if(Auth.hasLogin()){
                    context.startActivity(Intent(context, CustomerServiceActivity::class.java))
                }else{
                    // Unlike the other entries, a logged-out tap here only shows a toast and does
                    // not open the login screen.
                    Toast.makeText(context, R.string.请登录, Toast.LENGTH_SHORT).show()
                }
                return@OnClickListener // 点完直接返回,不调用下面的执行逻辑代码
            }
            // 点完之后再判断逻辑
            if (Auth.hasLogin()) {
                if (mineFunctionBean.type==("order_reminder")){
                    val intent = Intent(context, DiancanTipActivity::class.java)
                    context.startActivity(intent)
                }else{
                    // Reached for every type except "order_reminder" and "rengongkefu", and for
                    // "kefu" without a phone.
                    JHRoute.route(mineFunctionBean.link)
                }
            } else {
                context.startActivity(Utils.getLoginIntent(context))
            }
        })
    }

    /**
     * Looks up the row's views once per holder, so binding does not search the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rlItem: RelativeLayout
        val ivIcon: ImageView
        val tvTitle: TextView
        val tvSubTitle: TextView

        init {
            rlItem = itemView.findViewById(R.id.rlItem)
            ivIcon = itemView.findViewById(R.id.ivIcon)
            tvTitle = itemView.findViewById(com.ykuai.waimai.R.id.tvTitle)
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle)
        }
    }
}

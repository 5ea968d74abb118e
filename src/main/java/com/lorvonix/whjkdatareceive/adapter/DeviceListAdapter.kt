/*
 * Shows each Bluetooth device in the list as a row with its name and address. Recycled rows are
 * reused through a ViewHolder kept in the view's tag.
 */
package com.lorvonix.whjkdatareceive.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvonix.data_receive.R

class DeviceListAdapter(context: Context, datas: MutableList<BluetoothDevice>) :
    DataAdapter<BluetoothDevice>(context, datas) {

    /**
     * A new row is inflated and its two TextViews are cached in the tag. A recycled row gets them
     * back from the tag, which avoids a findViewById on every bind.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bluetooth_list, parent, false)
            holder = ViewHolder()
            holder.textName = convertView?.findViewById<TextView>(R.id.text_name)!!
            holder.textAddress = convertView?.findViewById<TextView>(R.id.text_address)!!
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        holder.textName.text = datas[position].name
        holder.textAddress.text = datas[position].address
        return convertView
    }

    class ViewHolder {
        internal lateinit var textName: TextView
        internal lateinit var textAddress: TextView
    }

}

/*
 * Thread-safe list of ad items. describe joins the item names with trailing spaces, or returns
 * "Empty!" for an empty list.
 */
package app.aftercall;

import java.util.concurrent.CopyOnWriteArrayList;

public class ItemList extends CopyOnWriteArrayList<AdItem> {

    private static final String TAG = ItemList.class.getSimpleName();

    public final String describe(){
        StringBuilder sb = new StringBuilder();
        if(isEmpty()){
            sb.append("Empty!");
        }else {
            for(AdItem ai: this){
                sb.append(ai.getName());
                sb.append(" ");
            }
        }
        return sb.toString();
    }
}

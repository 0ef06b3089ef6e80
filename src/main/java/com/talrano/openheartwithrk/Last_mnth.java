/*
 * Shows the "prev" category as an endless list of videos, each row an image and a name, and starts
 * VedioPlayer for a tapped row. checkinternet starts the first load when Global.previous is empty,
 * and each idle scroll that reaches the bottom raises next and calls loaddata for the following
 * page. loaddata posts the category and page number, appends parsed entries to Global.previous,
 * and swaps the footer rows: a spinner while loading, a no-network row when offline, and an end
 * row once the server has no more records. Failed or unreadable replies are sent again a second
 * later through retry.
 */
package com.talrano.openheartwithrk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Last_mnth extends Fragment {
    ProgressBar progress;
    LinearLayout no_internet,progress_linear,linear_data;
    Button retry;
    ProgressBar progressBar;
    /**
     * Spinner footer, inflated once with no parent so it can be added and removed under the list
     * as often as needed.
     */
    View rowView;
    TextView loading_text,no_net_text,end_text;
    ImageView img_net;
    String month_name;
    /**
     * no_net is the footer shown when a scroll finds no network; end is the footer shown after the
     * server reports no more records.
     */
    View no_net,end;
    // Static like the Global lists, so a new instance goes on after their pages.
    static int next=0;
    /**
     * Set after each page from the wrapped adapter's count; it only decides whether the spinner
     * footer is dropped.
     */
    int total;
    // True from sending a page request until its reply, so that no second page is asked meanwhile.
    boolean loading;
    RequestQueue requestQueue;
    /**
     * Url of the tapped video, stored just before the player starts; static, so it can be read
     * without a reference to this fragment.
     */
    static String path;
    LinearLayoutManager linearLayoutManager;
    NewAdapter adapter;  ListView recycler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_last_mnth, container, false);
        progress_linear=view.findViewById(R.id.progress_linear);
        linear_data=view.findViewById(R.id.linear_data);
        progress= view.findViewById(R.id.progress);
        no_internet=view.findViewById(R.id.no_internet);
        retry=view.findViewById(R.id.btn_retry);
        // The adapter reads Global.previous directly, so a list already filled by an earlier
        // instance appears at once.
        adapter =new NewAdapter();
        recycler=view.findViewById(R.id.recycler);
        recycler.setAdapter(adapter);
        // The three footer layouts are inflated without a parent, since ListView attaches footers
        // itself when addFooterView is called.
        LayoutInflater inflater1 = (LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater1.inflate(R.layout.progressbar, null, false);
        progressBar = rowView.findViewById(R.id.progressBar1);
        loading_text = rowView.findViewById(R.id.load);
        no_net =((LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.no_internet_layout, null, false);
        img_net=no_net.findViewById(R.id.img_net);
        no_net_text= no_net.findViewById(R.id.load);
        end= ((LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.end, null, false);
        end_text = end.findViewById(R.id.load);

        // Runs at view creation, so the first page is asked as soon as the screen opens, or the
        // no-network panel is shown.
        checkinternet();

        // The retry button runs the same check, so it loads only if the list is still empty and no
        // request is pending.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkinternet();
            }
        });
        recycler.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footers follow the items, so positions below previous.size() map straight into
                // the list. Positions past it are the footer rows, which open nothing.
                if (position >= Global.previous.size()) {
                    return;
                }
                // The position indexes Global.previous because the adapter's rows come in the same
                // order as that list.
                path = Global.previous.get(position).getUrl();
                Intent i = new Intent(getActivity(), VedioPlayer.class);
                Bundle b = new Bundle();
                // The "from" extra carries "last", so the started activity can tell which screen
                // opened it.
                b.putString("from", "last");
                i.putExtras(b);
                startActivity(i);

            }
        });
        recycler.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // count includes the footer rows. With 10 items and the spinner, count is 11, so
                // the load fires when the last visible position reaches 10, the footer itself.
                int threshold =1;
                int count = recycler.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (recycler.getLastVisiblePosition() >= count - threshold && !loading) {
                        // reached the bottom: load the next page

                        recycler.removeFooterView(rowView);
                        // Removing the spinner and end rows first means the spinner is re-added
                        // once, at the bottom, and no earlier end row stays above it.
                        recycler.removeFooterView(end);
                        if(Global.isNetworkAvailable(getActivity())){
                            recycler.addFooterView(rowView);
                            recycler.removeFooterView(no_net);
                            // next is raised before loaddata builds its url, so the request asks
                            // for the following page; retries keep this value.
                            next++;

                            loaddata();
                        }
                        else
                        {
                            // Offline, next stays unchanged, so a later scroll with network asks
                            // for the same page.
                            recycler.removeFooterView(rowView);
                            recycler.addFooterView(no_net);
                        }


                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return view;
    }

    public void checkinternet()
    {
        if(Global.isNetworkAvailable(getActivity()))
        {
            progress_linear.setVisibility(View.VISIBLE);
            no_internet.setVisibility(View.GONE);
            // month_name goes into the request url, so it must be set before loaddata runs.
            month_name="prev";
            // A list filled by an earlier instance is shown as it is, and no request is sent.
            if(Global.previous.size()>0)
            {
                progress_linear.setVisibility(View.GONE);
                no_internet.setVisibility(View.GONE);
            }
            else {

                // The spinner footer is added before the first request, and the reply's handling
                // removes or keeps it.
                recycler.addFooterView(rowView);
                if(!loading)
                {
                    loaddata();
                }
            }

        }

        else
        {
            no_internet.setVisibility(View.VISIBLE);
            progress_linear.setVisibility(View.GONE);
        }
    }
    public void loaddata()
    {
        loading=true;
        // For the first page this is Global.url followed by
        // "videos.php?month=prev&next_records=0"; the request is a POST but both values travel in
        // the query string.
        String url_complete=Global.url+"videos.php?month="+month_name+"&next_records="+next;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url_complete,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading=false;
                        // the server answers with this plain text once there are no more records
                        String responseStr = response.replace(" ", "").replace("\n","").replace("\t","").toLowerCase();
                        // Both strings lose spaces, newlines and tabs and are lowercased, so a
                        // reply of "No urls are available\n" and the constant both become
                        // "nourlsareavailable" and match.
                        String errorResult = "No urls are available".replace(" ", "").replace("\n","").replace("\t","").toLowerCase();
                        if(responseStr.equals(errorResult)) {
                            progress_linear.setVisibility(View.GONE);
                            recycler.removeFooterView(rowView);
                            recycler.addFooterView(end);
                        }
                        else {
                            // json_main stays null only when parsing throws, and that branch
                            // returns, so the next block always gets an object.
                            JSONObject json_main = null;
                            try {
                                json_main = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not JSON, such as an error page, is retried as
                                // a failed request is.
                                loading=true;
                                retry();
                                return;
                            }
                            try {
                                // Each entry of the "rk_videos" array must hold the string keys
                                // song_name, images and url; a missing key throws and ends the
                                // loop, and entries already added stay in the list.
                                JSONArray jsonarray = json_main.getJSONArray("rk_videos");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject json_sub = jsonarray.getJSONObject(i);
                                    String song_name = json_sub.getString("song_name");
                                    String images = json_sub.getString("images");
                                    String url = json_sub.getString("url");
                                    Model_songs ms = new Model_songs();
                                    ms.setSong_name(song_name);
                                    ms.setImages(images);
                                    ms.setUrl(url);

                                    // Entries go into the static list, so they survive the
                                    // fragment being recreated, and the adapter sees them once it
                                    // is set again.
                                    Global.previous.add(ms);
                                }
                                progress_linear.setVisibility(View.GONE);
                                // Setting the adapter again resets the list's scroll, so its state
                                // is saved here and restored below to keep the user's position.
                                Parcelable state = recycler.onSaveInstanceState();
                                recycler.setAdapter(adapter);
                                // With footers attached, the list wraps the adapter, so this count
                                // includes them. For 3 items plus the spinner, the count is 4 and
                                // total is 3.
                                total=recycler.getAdapter().getCount() - 1;
                                recycler.onRestoreInstanceState(state);
                                // A count of 4 or less drops the spinner; for a first page of 3
                                // entries total is 3, so the spinner footer is removed.
                                if(total<=4)
                                {
                                    recycler.removeFooterView(rowView);

                                }



                            } catch (JSONException e) {
                                // If an entry fails to parse, loading is already false and the
                                // spinner stays, so the next idle scroll at the bottom asks for
                                // another page.
                                e.printStackTrace();

                            }
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // retry the request a second after a failure
                retry();
            }

        });

        // One queue serves all of this fragment's requests.
        if(requestQueue==null)
        {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the same request, with the same next value, again a second later, so that a failing
     * server is not flooded.
     */
    void retry(){
        // The Handler binds to the calling thread's looper; Volley delivers its callbacks on the
        // main thread, so the delayed loaddata also runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loaddata();
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's threads with the fragment, so a later retry sends nothing.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Adapter over Global.previous; getCount reads the list's current size, so new entries show
     * once the adapter is set again after a page.
     */
    public class NewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return Global.previous.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem hands back the position rather than the Model_songs entry; the click
            // listener reads Global.previous itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // Each call inflates a new row and holder and tags the row with it; the passed-in view
            // is replaced.
            ViewHolder holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.custom_songs, parent, false);
            view.setTag(holder);

            holder.image1 = view.findViewById(R.id.image1);
            holder.name = view.findViewById(R.id.name);
            // The image address is Global.url plus the entry's images path; Glide loads it in the
            // background and fills the ImageView when it arrives.
            Glide.with(getActivity()).load(Global.url+Global.previous.get(i).getImages()).into(holder.image1);
            holder.name.setText(Global.previous.get(i).getSong_name());

            return view;
        }
    }
    /**
     * Holds the image and name views of one row, attached to the row as its tag.
     */
    public class ViewHolder {
        ImageView image1;
        TextView name;


    }
}

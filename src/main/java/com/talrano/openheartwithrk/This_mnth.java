/*
 * Lists the current month's videos, fetched page by page from videos.php with the month set to the
 * locale's short month name, and opens a tapped video in VedioPlayer. onCreateView wires the views
 * and calls checkinternet, which works out the month and starts the first load only when the
 * shared Global.songs list is empty. Each time the list comes to rest at its last row, the scroll
 * listener raises the static next and calls loaddata. loaddata's reply appends the videos to
 * Global.songs and rebinds NewAdapter, which reads that list. Spinner, no-connection and end
 * footers on the ListView show whether a page is loading, the network is down or the videos have
 * run out.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class This_mnth extends Fragment{
    /**
     * no_net and end are footer rows: one for a scroll-time load without a connection, one for the
     * server's end-of-list reply.
     */
    View no_net,end;
    ImageView img_net;
    TextView no_net_text, end_text;
    Button retry;
    TextView loading_text;
    /**
     * Spinner footer present while a page request is pending.
     */
    View rowView;
    NewAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    String month_name;
    /**
     * Page index sent as next_records. 0 asks for the first page, and it rises by one per
     * scroll-triggered load. Static like the Global lists, so a new instance goes on after their
     * pages.
     */
    static int next=0;
    /** True from sending a page request until its reply, so that no second page is asked meanwhile. */
    boolean loading;
    RequestQueue requestQueue;
    /**
     * Adapter count after the latest rebind minus one, compared with 4 to decide whether the
     * spinner stays.
     */
    int total;
    LinearLayout no_internet;
    ListView recycler;
    ProgressBar progress,progressBar;
    LinearLayout progress_linear, linear_data;
    /**
     * Url of the tapped video, read by VedioPlayer when the "from" extra is "this".
     */
    static String path;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_this_mnth, container, false);
        progress_linear=view.findViewById(R.id.progress_linear);
        linear_data=view.findViewById(R.id.linear_data);
        progress=view.findViewById(R.id.progress);
        no_internet=view.findViewById(R.id.no_internet);
        retry=view.findViewById(R.id.btn_retry);
        adapter=new NewAdapter();
        recycler=view.findViewById(R.id.recycler);
        recycler.setAdapter(adapter);
        // Footers are inflated with a null parent since ListView attaches them through
        // addFooterView.
        rowView=((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progressbar, null, false);
        progressBar=rowView.findViewById(R.id.progressBar1);
        loading_text=rowView.findViewById(R.id.load);
        no_net=((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.no_internet_layout, null, false);
        img_net=no_net.findViewById(R.id.img_net);
        no_net_text=no_net.findViewById(R.id.load);
        end=((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.end, null, false);
        end_text=end.findViewById(R.id.load);
        checkinternet();
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              checkinternet();
            }
        });
        recycler.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so the click position indexes Global.songs directly.
                // Positions past it are the footer rows, which open nothing.
                if (position >= Global.songs.size()) {
                    return;
                }
                path=Global.songs.get(position).getUrl();
                Intent i= new Intent(getActivity(), VedioPlayer.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "this");
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        recycler.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int threshold = 1;
                // getCount here counts footer rows too. For 6 songs plus the spinner, count is 7,
                // and the condition holds once position 6 is the last visible row.
                int count = recycler.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (recycler .getLastVisiblePosition() >= count - threshold && !loading) {
                        // The spinner and end footers are both removed before a new one is added,
                        // so no footer is attached twice. A scroll at the end row sends another
                        // page request too.
                        recycler.removeFooterView(rowView);
                        recycler.removeFooterView(end);
                        if (Global.isNetworkAvailable(getActivity())) {
                            recycler.addFooterView(rowView);
                            recycler.removeFooterView(no_net);
                            // The increment comes before loaddata so the URL asks for the
                            // following page. Retries keep the same index.
                            next++;
                            loaddata();
                        } else {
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

    public void checkinternet(){
        if(Global.isNetworkAvailable(getActivity())){
            progress_linear.setVisibility(View.VISIBLE);
            no_internet.setVisibility(View.GONE);
            // The month is read from the clock each time checkinternet runs. SimpleDateFormat
            // "MMM" uses the default locale, so in an English locale March gives "Mar".
            Calendar c = Calendar.getInstance();
            SimpleDateFormat months = new SimpleDateFormat("MMM");
            month_name = months.format(c.getTime());
            // Songs already held in Global.songs, for example from an earlier instance, are shown
            // without a new request.
            if (Global.songs.size() > 0) {
                progress_linear.setVisibility(View.GONE);
                no_internet.setVisibility(View.GONE);
            } else {
                recycler.addFooterView(rowView);
                // The check on loading stops a retry tap from queueing a second first-page request
                // while one is outstanding.
                if (!loading) {
                    loaddata();
                }
            }
        }else{
            no_internet.setVisibility(View.VISIBLE);
            progress_linear.setVisibility(View.GONE);
        }
    }

    public void loaddata(){
        loading=true;
        // Month and page go in the query string of a POST. In March with next at 0 in an English
        // locale, the URL ends in "videos.php?month=Mar&next_records=0".
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Global.url + "videos.php?month="+month_name+"&next_records="+next,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing loading first lets the next scroll request a page. The non-JSON
                        // path sets it back before retrying.
                        loading=false;
                        // the server answers with this text once there are no more videos
                        String res=response.replace(" ", "").replace("\n","").replace("\t","").toLowerCase();
                        // The expected text is normalised the same way as the reply, removing
                        // whitespace and case, so formatting differences do not break the
                        // comparison.
                        String res1= "No urls are available".replace(" ", "").replace("\n","").replace("\t","").toLowerCase();
                        if(res.equals(res1)){
                            progress_linear.setVisibility(View.GONE);
                            recycler.removeFooterView(rowView);
                            // The end footer replaces the spinner, and the songs loaded so far
                            // stay in the list.
                            recycler.addFooterView(end);
                        }else {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not JSON, such as an error page, is retried as
                                // a failed request is.
                                loading=true;
                                retry();
                                return;
                            }
                            try {
                                JSONArray jsonArray;
                                // A missing "rk_videos" array or item field throws a
                                // JSONException, handled by the catch below. Songs appended before
                                // that point remain.
                                jsonArray = jsonObject.getJSONArray("rk_videos");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    String song_name = data.getString("song_name");
                                    String images = data.getString("images");
                                    String url = data.getString("url");

                                    //setting values in modelsongs.class
                                    Model_songs myModel = new Model_songs();
                                    myModel.setSong_name(song_name);
                                    myModel.setImages(images);
                                    myModel.setUrl(url);
                                    //adding values in songs list
                                    Global.songs.add(myModel);

                                }
                                progress_linear.setVisibility(View.GONE);
                                // Calling setAdapter again makes the list pick up the appended
                                // songs but scrolls to the top. Saving and restoring the list
                                // state keeps the user's position.
                                Parcelable state = recycler.onSaveInstanceState();
                                recycler.setAdapter(adapter);
                                // With footers attached, getAdapter returns a wrapper whose count
                                // includes them. For example, 3 songs plus the spinner give 4 - 1
                                // = 3.
                                total= recycler.getAdapter().getCount()-1;
                                recycler.onRestoreInstanceState(state);

                                // When the list holds at most four rows, the spinner footer is
                                // dropped.
                                if(total<=4){
                                    recycler.removeFooterView(rowView);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or server error re-sends the same request with the same next
                        // value a second later.
                        retry();
                    }
                }
        );
        // One queue serves all of this fragment's requests.
        if (requestQueue == null) {
            // Created once on the first request and reused by every later one.
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the same request, with the same next value, again a second later, so that a failing
     * server is not flooded.
     */
    void retry(){
        // The Handler binds to the main looper, because retry is called from Volley's main-thread
        // callbacks, so the delayed loaddata runs on the UI thread.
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
     * Serves Global.songs to the ListView by position, and getCount reads its current size each
     * time. New songs appear after loaddata rebinds the adapter.
     */
    public class NewAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return Global.songs.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the song. Item clicks look the song up in Global.songs.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView's recycled row is not reused.
            ViewHolder viewHolder=new ViewHolder();
            LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.custom_songs, parent, false);
            convertView.setTag(viewHolder);
            viewHolder.image1=convertView.findViewById(R.id.image1);
            viewHolder.name=convertView.findViewById(R.id.name);

           // Each song's images field is joined to Global.url, and Glide loads the thumbnail in
           // the background.
           Glide.with(getActivity()).load(Global.url + Global.songs.get(position).getImages()).into(viewHolder.image1);
            viewHolder.name.setText(Global.songs.get(position).getSong_name());
            return convertView;
        }
    }

    /**
     * The thumbnail and title views of one row, filled in by getView.
     */
    public class ViewHolder{
           ImageView image1;
           TextView name;
    }

}

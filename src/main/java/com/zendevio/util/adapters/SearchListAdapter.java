/*
 * Lists articles that match a trend word in a RecyclerView; each row shows the title, the
 * category, a relative age and a thumbnail loaded from the stored base path. A row click stores
 * "SearchArticle" and the trend word in preferences, raises SearchActivity's static flags and
 * opens SearchResult. NewsAdapterViewPager2 reads those values to page through the results and
 * fetch more by trend word. The age compares the article's creation time with the current time in
 * GMT+05:30.
 */
package com.zendevio.util.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendevio.R;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.settings.SearchActivity;
import com.zendevio.settings.SearchResult;
import com.zendevio.util.CommonUtills;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.SearchHolder> {
  Context context;
  String trendword;
  public List<UpdatedArticleTable> updatedArticleTableList;
  public String language = "Tamil";
  private Sharedpreference myPreference;

  public SearchListAdapter(Context context, String trendword, List<UpdatedArticleTable> updatedArticleTableList) {
    this.context = context;
    this.trendword = trendword;
    this.updatedArticleTableList = updatedArticleTableList;
    myPreference = new Sharedpreference(context);
  }

  @Override
  public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_items, parent, false);
    return new SearchHolder(itemLayoutView);
  }

  @Override
  public void onBindViewHolder(SearchHolder holder, int position) {
    String articleImgUrl;
    UpdatedArticleTable updatedArticleTable = updatedArticleTableList.get(position);

    holder.title.setText(updatedArticleTable.getArticleTitle());
    holder.category.setText(updatedArticleTable.getCategoryName());
    String time = setArticleTimeDifferenceContent(updatedArticleTable);
    holder.time.setText(time);

    if(myPreference != null) {
      // The image address is the stored B_PATH value, a slash, then the article's image name.
      articleImgUrl = myPreference.getPrefString(CommonUtills.B_PATH) + "/" + updatedArticleTable.getArticleImg();
      CommonUtills.loadImage(context, articleImgUrl, R.drawable.default_image, holder.thumbImage);
    }
  }


  @Override
  public int getItemCount() {
    return updatedArticleTableList.size();
  }

  public class SearchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView title, category, time;
    public ImageView thumbImage;

    public SearchHolder(View itemLayoutView) {
      super(itemLayoutView);
      title = itemLayoutView.findViewById(R.id.news_title);
      category = itemLayoutView.findViewById(R.id.category_name);
      time = itemLayoutView.findViewById(R.id.news_time);
      thumbImage = itemLayoutView.findViewById(R.id.thumb_image);
      itemLayoutView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // firstValue makes NewsAdapterViewPager2 build its first page without ad routing. The
      // clicked row's adapter position goes along as the "position" extra.
      SearchActivity.isSearchResult =true;
      SearchActivity.firstValue=true;
      myPreference.setPrefString(CommonUtills.NEWS_CATEGORY,"SearchArticle");
      myPreference.setPrefString(CommonUtills.TREND_WORD,trendword);
      Intent intent = new Intent(context, SearchResult.class);
      intent.putExtra("title",trendword);
      intent.putExtra("position",getPosition());
      // FLAG_ACTIVITY_NEW_TASK lets the stored context start the activity even when that context
      // is not an Activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  /**
   * Both dates are read with the same pattern and zone, so cdate must be in the "yyyy-MM-dd
   * HH:mm:ss" format and in GMT+05:30. The current time is formatted and parsed back, which drops
   * its milliseconds. An unparsable cdate yields an empty string.
   */
  public String setArticleTimeDifferenceContent(UpdatedArticleTable updatedArticleTable) {
    String createdDate = updatedArticleTable.getCdate();
    String calculatedDifference;
    Date currentDate = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    sdf.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
    String cDate = sdf.format(currentDate);
    try {
      calculatedDifference = getcalculatedTimeDifference(sdf.parse(createdDate), sdf.parse(cDate));
    } catch (ParseException e) {
      e.printStackTrace();
      calculatedDifference = "";
    }
    return calculatedDifference;
  }

  private String getcalculatedTimeDifference(Date startDate, Date endDate) {
    String differenceData = "";

    // Total elapsed time in each unit
    long elapsedSeconds = (endDate.getTime() - startDate.getTime()) / 1000;
    long elapsedMinutes = elapsedSeconds / 60;
    long elapsedHours = elapsedMinutes / 60;
    long elapsedDays = elapsedHours / 24;

    // Seconds and minutes round down, while hours and days round up once the remainder passes
    // half. So 90 s gives "1 Minute ago", 3 h 40 min gives "4 Hours ago", 1 h 10 min gives "1 Hour
    // ago" and 2 days 13 h gives "3 Days ago".
    if (elapsedSeconds < 60 && elapsedSeconds > 0) {
      differenceData = elapsedSeconds != 0 ? (elapsedSeconds > 1 ? elapsedSeconds + " Seconds ago" : elapsedSeconds + " Second ago") : "";
    } else if (elapsedSeconds >= 60 && elapsedSeconds < 3600) {
      differenceData = elapsedMinutes != 0 ? (elapsedMinutes > 1 ? elapsedMinutes + " Minutes ago" : elapsedMinutes + " Minute ago") : "";
    } else if (elapsedSeconds >= 3600 && elapsedSeconds < 86400) {
      if (elapsedMinutes % 60 > 30) {
        // The numbers are added before the string is appended, so 3 elapsed hours becomes "4 Hours
        // ago", always in the plural form.
        differenceData = elapsedHours != 0 ? (elapsedHours >= 1 ? elapsedHours + 1 + " Hours ago" : elapsedHours + " Hours ago") : "";
      } else {
        differenceData = elapsedHours != 0 ? (elapsedHours > 1 ? elapsedHours + " Hours ago" : elapsedHours + " Hour ago") : "";
      }
    } else if (elapsedSeconds >= 86400) {
      if (elapsedHours % 24 > 12) {
        differenceData = elapsedDays != 0 ? (elapsedDays >= 1 ? elapsedDays + 1 + " Days ago" : elapsedDays + " Days ago") : "";
      } else {
        differenceData = elapsedDays != 0 ? (elapsedDays > 1 ? elapsedDays + " Days ago" : elapsedDays + " Day ago") : "";
      }
    } else {
      // Reached only when the elapsed time is zero or negative: a creation time in the future
      // gives "0 seconds ago", and an elapsed time that truncates to exactly 0 seconds gives null.
      differenceData = elapsedSeconds < 0 ? "0 seconds ago" : null;
    }
    return differenceData;
  }
}

/*
 * Holds the auto-tracking switches and the lists that exclude activities and views from tracking.
 * Callers reach one shared instance through getInstance(), turn the screen-view and click flags on
 * or off, and register exclusions with the ignore* methods. The is*Ignored checks then answer for
 * an activity, view or class, and the restore* methods undo exclusions. Activities are excluded by
 * their class's hashCode. Views are excluded either by a class list that also covers subclasses or
 * by a per-view tag, and setters attach an element name and extra JSON to a view as further tags.
 */
package autotrack;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import app.resources.R;
import app.tracking2.Logger;
import app.tracking2.ObjectUtils;

public final class AutoTrackManager {
   public static final String TAG = "AutoTrackManager";

   // 全局开关
   public boolean allEnabled = false;
   public boolean viewScreenEnabled = false;
   public boolean clickEnabled = false;

   /**
    * Created lazily by getAutoTrackInfo(); volatile so a newly created instance is visible to
    * other threads.
    */
   public volatile AutoTrackInfo autoTrackInfo;
   // 按hashCode记录的Activity集合
   public List<Integer> ignoredActivityHashes;
   // 忽略的元素Class
   public List<Class<?>> ignoredViewClasses = new ArrayList<>();

   /**
    * Returns the holder's single instance; the constructor is public, so code that calls new gets
    * a separate instance with its own flags and lists.
    */
   public static AutoTrackManager getInstance() {
      return AutoTrackManager.InstanceHolder.getInstance();
   }

   public AutoTrackManager() {}

   public void disableAll() {
      this.allEnabled = false;
      this.viewScreenEnabled = false;
      this.clickEnabled = false;
   }

   /**
    * Leaves allEnabled untouched: after enableAll(), disableClick() and disableViewScreen(),
    * isAnyEnabled() still returns true, and only disableAll() clears it.
    */
   public void disableClick() {
      this.clickEnabled = false;
   }

   public void disableViewScreen() {
      this.viewScreenEnabled = false;
   }

   /**
    * allEnabled is read only by isAnyEnabled(); the two specific flags are set as well so that
    * isViewScreenEnabled() and isClickEnabled() report true.
    */
   public void enableAll() {
      this.allEnabled = true;
      this.viewScreenEnabled = true;
      this.clickEnabled = true;
   }


   /** 开启点击事件的自动采集。 */
   public void enableClick() {
      this.clickEnabled = true;
   }


   /** 开启页面浏览事件的自动采集。 */
   public void enableViewScreen() {
      this.viewScreenEnabled = true;
   }

   /**
    * Creates the info object on the first call and returns that same object afterwards, so all
    * callers share and mutate one page/element record.
    */
   public AutoTrackInfo getAutoTrackInfo() {
      if (autoTrackInfo == null) {
         autoTrackInfo = new AutoTrackInfo();
      }

      return autoTrackInfo;
   }

   // Activities left out of auto-tracking (SolarEngine.ignoreAutoTrackActivities)
   public void ignoreActivities(List<Class<?>> classes) {
      // A null or empty list is a no-op; the hash list is created on first use.
      if (!ObjectUtils.isNull(classes) && !classes.isEmpty()) {
         if (ObjectUtils.isNull(this.ignoredActivityHashes)) {
            this.ignoredActivityHashes = new ArrayList();
         }

         // Null entries are skipped and a hash already present is not added again, so each hash
         // appears once.
         for(Class<?> activityClass : classes) {
            if (ObjectUtils.isNotNull(activityClass) && !this.ignoredActivityHashes.contains(activityClass.hashCode())) {
               // Only the hash is kept, so isActivityIgnored() matches the activity's exact
               // runtime class; a subclass of a listed activity has its own hash and stays
               // tracked.
               this.ignoredActivityHashes.add(activityClass.hashCode());
            }
         }

      }
   }

   /**
    * Single-class form of ignoreActivities(), with the same null handling and de-duplication.
    */
   public void ignoreActivity(Class<?> activityClass) {
      if (!ObjectUtils.isNull(activityClass)) {
         if (ObjectUtils.isNull(this.ignoredActivityHashes)) {
            this.ignoredActivityHashes = new ArrayList();
         }

         if (!this.ignoredActivityHashes.contains(activityClass.hashCode())) {
            this.ignoredActivityHashes.add(activityClass.hashCode());
         }

      }
   }

   public void ignoreView(View view) {
      if (ObjectUtils.isNotNull(view)) {
         // Marks this one view with a tag that isViewIgnored() compares against the literal
         // "ignored"; restoreViewTracking() overwrites it with "normal".
         view.setTag(R.id.solar_engine_ignored_view, "ignored");
      }

   }

   /**
    * Adds a class whose instances, including subclasses, isViewIgnored() and isClassIgnored()
    * treat as excluded; a class already listed is not added twice.
    */
   public void ignoreViewClass(Class<?> viewClass) {
      if (!ObjectUtils.isNull(viewClass)) {
         if (ObjectUtils.isNull(this.ignoredViewClasses)) {
            this.ignoredViewClasses = new ArrayList();
         }

         if (!this.ignoredViewClasses.contains(viewClass)) {
            this.ignoredViewClasses.add(viewClass);
         }

      }
   }

   /**
    * True when the activity's class is on the list that SolarEngine.ignoreAutoTrackActivity fills,
    * the activities left out of auto-tracking. A null activity or any exception counts as on it.
    */
   public boolean isActivityIgnored(Activity activity) {
      try {
         if (ObjectUtils.isNull(activity)) {
            return true;
         } else if (ObjectUtils.isNotNull(this.ignoredActivityHashes) && !this.ignoredActivityHashes.isEmpty()) {
            // With hashes registered, the activity's exact class hash must be in the list, e.g.
            // ignoring MainActivity.class does not exclude a subclass of it; with none registered
            // every non-null activity is tracked.
            int tagHashCode = activity.getClass().hashCode();
            return this.ignoredActivityHashes.contains(tagHashCode);
         } else {
            return false;
         }
      } catch (Exception e) {
         return true;
      }
   }

   public boolean isViewScreenEnabled() {
      return this.viewScreenEnabled;
   }

   public boolean isClickEnabled() {
      return this.clickEnabled;
   }

   /**
    * True when allEnabled is set, even if both specific flags were later cleared; otherwise true
    * when either clickEnabled or viewScreenEnabled is set.
    */
   public boolean isAnyEnabled() {
      if (this.allEnabled) {
         return true;
      } else {
         return this.clickEnabled || this.viewScreenEnabled;
      }
   }

   /** 判断 View 是否被忽略。 */
   public boolean isViewIgnored(View view) {
      // A null view and any exception during the checks both count as ignored; for example, a
      // non-String value stored under the ignored-view tag makes the cast below throw, so the view
      // is ignored.
      try {
         if (ObjectUtils.isNull(view)) {
            return true;
         }

         // Class exclusions are checked first and cover subclasses through isAssignableFrom:
         // ignoring TextView.class also ignores a Button, which extends TextView.
         if (ObjectUtils.isNotNull(this.ignoredViewClasses) && !this.ignoredViewClasses.isEmpty()) {
            Iterator iterator = this.ignoredViewClasses.iterator();

            while(iterator.hasNext()) {
               Class<?> ignoredViewClass = (Class)iterator.next();
               if (ObjectUtils.isNotNull(ignoredViewClass) && ignoredViewClass.isAssignableFrom(view.getClass())) {
                  return true;
               }
            }
         }

         // Only an exact "ignored" tag excludes the view; a missing tag, an empty string or
         // "normal" leaves it tracked.
         String tag = (String) view.getTag(R.id.solar_engine_ignored_view);
         if (ObjectUtils.isEmpty(tag)) {
            return false;
         } else {
            return tag.equals("ignored");
         }
      } catch (Exception e) {
         return true;
      }
   }

   /**
    * Same class-list test as isViewIgnored() for a bare class, without the per-view tag; a null
    * class or an exception counts as ignored.
    */
   public boolean isClassIgnored(Class<?> klass) {
      try {
         if (ObjectUtils.isNull(klass)) {
            return true;
         } else if (ObjectUtils.isNotNull(this.ignoredViewClasses) && !this.ignoredViewClasses.isEmpty()) {
            Iterator iterator = this.ignoredViewClasses.iterator();

            while(iterator.hasNext()) {
               Class<?> clazz = (Class)iterator.next();
               if (ObjectUtils.isNotNull(clazz) && clazz.isAssignableFrom(klass)) {
                  return true;
               }
            }

            return false;
         } else {
            return false;
         }
      } catch (Exception e) {
         return true;
      }
   }

   /**
    * Removes the listed classes' hashes from the activity exclusion list. Nulls are skipped,
    * classes never ignored are left alone, and exceptions are logged instead of thrown.
    */
   public void restoreAutoTrackActivities(List<Class<?>> activities) {
      try {
         if (!ObjectUtils.isNull(activities) && !activities.isEmpty()) {
            if (!ObjectUtils.isNull(this.ignoredActivityHashes) && !this.ignoredActivityHashes.isEmpty()) {
               Iterator iterator = activities.iterator();

               while(iterator.hasNext()) {
                  Class<?> activityClass = (Class)iterator.next();
                  if (!ObjectUtils.isNull(activityClass)) {
                     int tagHashCode = activityClass.hashCode();
                     if (this.ignoredActivityHashes.contains(tagHashCode)) {
                        // Boxing with Integer.valueOf selects List.remove(Object); remove(int)
                        // would treat the hash as an index and throw or drop a different entry.
                        this.ignoredActivityHashes.remove(Integer.valueOf(tagHashCode));
                     }
                  }
               }

            }
         }
      } catch (Exception e) {
         Logger.errorWithThrowable("AutoTrackManager", "restoreAutoTrackActivities err", e);
      }
   }

   /**
    * Single-class counterpart of restoreAutoTrackActivities(), with the same null handling and
    * logging.
    */
   public void restoreAutoTrackActivity(Class<?> activity) {
      try {
         if (!ObjectUtils.isNull(activity) && !ObjectUtils.isNull(this.ignoredActivityHashes) && !this.ignoredActivityHashes.isEmpty()) {
            int tagHashCode = activity.hashCode();
            if (this.ignoredActivityHashes.contains(tagHashCode)) {
               this.ignoredActivityHashes.remove(Integer.valueOf(tagHashCode));
            }
         }
      } catch (Exception e) {
         Logger.errorWithThrowable("AutoTrackManager", "restoreAutoTrackActivity err", e);
      }
   }

   public void restoreViewTracking(View view) {
      if (ObjectUtils.isNotNull(view)) {
         // Sets the tag to "normal" instead of clearing it; any value other than "ignored" keeps
         // the view tracked, though a class-list match in isViewIgnored() still excludes it.
         view.setTag(R.id.solar_engine_ignored_view, "normal");
      }

   }

   /**
    * Removes only an equal class: restoring a subclass of an ignored class does nothing, and its
    * instances stay ignored while the superclass remains listed.
    */
   public void restoreViewClass(Class<?> clazz) {
      if (!ObjectUtils.isNull(clazz) && !ObjectUtils.isNull(this.ignoredViewClasses) && !this.ignoredViewClasses.isEmpty()) {
         this.ignoredViewClasses.remove(clazz);
      }

   }

   public void setViewScreenEnabled(boolean enabled) {
      this.viewScreenEnabled = enabled;
   }

   public void setClickEnabled(boolean enabled) {
      this.clickEnabled = enabled;
   }

   /**
    * Stores the name under the element-path tag; a null view or an empty name leaves any earlier
    * tag in place.
    */
   public void setViewElementPath(View view, String elementName) {
      if (ObjectUtils.isNotNull(view) && ObjectUtils.isNotEmpty(elementName)) {
         view.setTag(R.id.solar_engine_element_path, elementName);
      }

   }

   /**
    * Stores extra event properties under their own tag; a null view or null JSON leaves any
    * earlier tag in place.
    */
   public void setViewExtraJson(View view, JSONObject json) {
      if (ObjectUtils.isNotNull(view) && ObjectUtils.isNotNull(json)) {
         view.setTag(R.id.solar_engine_event_properties_json, json);
      }

   }

   /**
    * INSTANCE is created when the JVM initializes this holder class on first use, which gives
    * lazy, once-only creation without explicit locking.
    */
   public static final class InstanceHolder {
      public static final AutoTrackManager INSTANCE = new AutoTrackManager();

      public static AutoTrackManager getInstance() {
         return INSTANCE;
      }
   }
}

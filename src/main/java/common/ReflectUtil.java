/*
 * Reflection helpers that load classes by name, test instances, read fields and call methods
 * without compile-time dependencies. Class lookups share two static stores: classCache, an LRU of
 * loaded classes, and missingClasses, names that once failed to load. isInstanceOfAny,
 * getCachedClass and loadFirstClass never retry a name in missingClasses, while forNameOrNull
 * bypasses both stores. Most helpers report failure as null or false instead of throwing, so
 * callers must check what they get back.
 */
package common;

import android.annotation.SuppressLint;
import android.util.LruCache;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import app.tracking2.Logger;
import app.tracking2.SolarEngineUtils;

public class ReflectUtil {
   public static final String logTag = "ReflectUtil";
   /**
    * Maps class names to loaded classes. It holds at most 64 entries and evicts the least recently
    * used one.
    */
   @SuppressLint("NewApi")
   public static final LruCache<String, Class<?>> classCache = new LruCache<>(64);
   // Names of classes that failed to load, so lookups are not retried
   public static final Set<String> missingClasses = new HashSet<>();

   /**
    * Tries the names in order and stops at the first match. isInstance is false for a null object,
    * so a null object gives false, and so do null or empty names.
    */
   public static boolean isInstanceOfAny(Object object, String... classNames) {
      if (classNames != null && classNames.length != 0) {
         boolean result = false;

         for (String className : classNames) {
            try {
               Class<?> targetClass = classCache.get(className);
               if (targetClass == null && !missingClasses.contains(className)) {
                  targetClass = Class.forName(className);
                  classCache.put(className, targetClass);
               }

               if (targetClass != null) {
                  result = targetClass.isInstance(object);
               }
            } catch (Throwable e) {
               // Any throwable, including linkage errors raised while loading, marks the name
               // missing for the life of the process.
               missingClasses.add(className);
            }

            if (result) {
               break;
            }
         }

         return result;
      } else {
         return false;
      }
   }

   /**
    * First looks up an exact public method whose parameter types equal the runtime classes of
    * args, so every argument must be non-null. For example, invokeMethod(view, "setAlpha", 0.5f)
    * passes a Float, the exact lookup for setAlpha(Float) fails, and the fallback loop reaches
    * setAlpha(float). Any failure gives null, and the unchecked cast to T only fails at the
    * caller.
    */
   public static <T> T invokeMethod(Object bean, String methodName, Object... args) {
      Class<?>[] parameterTypes = new Class[args.length];

      for(int i = 0; i < args.length; ++i) {
         parameterTypes[i] = args[i].getClass();
      }

      Method method = findMethod(bean.getClass(), methodName, parameterTypes);
      if (method == null) {
         // No method takes exactly the arguments' classes: one whose parameters are primitives or
         // supertypes of them. invoke unboxes and widens, and refuses arguments that do not fit.
         for (Method candidate : bean.getClass().getMethods()) {
            if (candidate.getName().equals(methodName) && candidate.getParameterCount() == args.length) {
               try {
                  return (T) candidate.invoke(bean, args);
               } catch (IllegalArgumentException e) {
                  // the arguments do not fit this one
               } catch (Exception e) {
                  // Any other failure, such as the target method itself throwing, ends the search
                  // with null instead of trying further overloads.
                  return null;
               }
            }
         }
      }
      if (method != null) {
         try {
            return (T) method.invoke(bean, args);
         } catch (Exception e) {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Looks only at public methods, inherited ones included, and needs an exact type match, so
    * Float does not match float.
    */
   public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
      try {
         return clazz.getMethod(methodName, parameterTypes);
      } catch (NoSuchMethodException e) {
         return null;
      }
   }

   /**
    * getFieldValue only reads fields declared on clazz itself, not on its superclasses. Pass a
    * null object to read a static field, and any access failure gives null.
    */
   public static <T> T getFieldValue(Class<?> clazz, Object object, String... fieldNames) {
      Field field = findDeclaredField(clazz, fieldNames);
      if (field == null) {
         return null;
      } else {
         try {
            return (T) field.get(object);
         } catch (Exception e) {
            return null;
         }
      }
   }

   /**
    * Uses the first loadable class among classNames, then reads the field as getFieldValue does.
    */
   public static <T> T getFieldValueByNames(String[] classNames, Object object, String... fieldNames) {
      Class<?> targetClass = loadFirstClass(classNames);
      return targetClass != null ? getFieldValue(targetClass, object, fieldNames) : null;
   }

   // Returns the first declared field matching one of the given names, made accessible
   public static Field findDeclaredField(Class<?> clazz, String... fieldNames) {
      try {
         if (fieldNames != null && fieldNames.length != 0) {
            Field targetField = null;

            for (String fieldName : fieldNames) {
               targetField = null;

               try {
                  // getDeclaredField sees private members but not inherited ones.
                  targetField = clazz.getDeclaredField(fieldName);
               } catch (NoSuchFieldException e) {
               }

               if (targetField != null) {
                  break;
               }
            }

            if (targetField == null) {
               return null;
            } else {
               // setAccessible makes private fields readable. A SecurityException here falls to
               // the outer catch and yields null.
               targetField.setAccessible(true);
               return targetField;
            }
         } else {
            return null;
         }
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Walks from clazz upward, stopping before Object, and returns the first match, so a subclass
    * field hides a same-named field in a superclass.
    */
   public static Field findFieldInHierarchy(Class<?> clazz, String fieldName) {
      Class currentClass;
      for(currentClass = clazz; currentClass != Object.class && currentClass != null; currentClass = currentClass.getSuperclass()) {
         try {
            Field field = currentClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
         } catch (NoSuchFieldException e) {
         }
      }

      return null;
   }

   /**
    * A ClassNotFoundException marks the name missing so later calls return null at once. Other
    * throwables return null without marking the name.
    */
   public static Class<?> getCachedClass(String className) {
      try {
         Class<?> clazz = classCache.get(className);
         if (clazz == null && !missingClasses.contains(className)) {
            clazz = Class.forName(className);
            classCache.put(className, clazz);
         }

         return clazz;
      } catch (ClassNotFoundException e) {
         missingClasses.add(className);
         return null;
      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * Uses no cache and logs every miss. When the feature check passes, one specific class name is
    * logged at debug level, and everything else is logged as an error.
    */
   public static Class<?> forNameOrNull(String className) {
      try {
         return Class.forName(className);
      } catch (Exception e) {
         if (SolarEngineUtils.isEnabled()) {
            if (className.equals("com.reyun.plugin.oaid.GetOaidManager")) {
               Logger.debug("ReflectUtil", "Not found: " + className);
            } else {
               Logger.error("ReflectUtil", "Not found: " + className);
            }
         } else {
            Logger.error("ReflectUtil", "Not found: " + className);
         }

         return null;
      }
   }

   // Returns the first class among the given names that can be loaded
   public static Class<?> loadFirstClass(String[] classNames) {
      if (classNames != null && classNames.length != 0) {
         Class classObject = null;

         for (String className : classNames) {
            try {
               classObject = classCache.get(className);
               if (classObject == null && !missingClasses.contains(className)) {
                  classObject = Class.forName(className);
                  classCache.put(className, classObject);
               }
            } catch (Throwable e) {
               // The failed name is recorded and the loop moves on to the next candidate.
               missingClasses.add(className);
               classObject = null;
            }

            if (classObject != null) {
               break;
            }
         }

         return classObject;
      } else {
         return null;
      }
   }
}

package com.jirbo.adcolony;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the AdColony SDK's JSON tree, only as far as tracking URLs are read from it.
 */
class JSON
{
   static class JSObject
   {
      HashMap<String,JSObject> fields = new HashMap<String,JSObject>();
      ArrayList<Object> items = new ArrayList<Object>();

      JSObject get( String key )
      {
         return fields.get( key );
      }

      int count()
      {
         return items.size();
      }

      Object get( int index )
      {
         return items.get( index );
      }
   }
}

package com.jalralin.internal;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Wraps one Selector and maps each SelectionKey to its ChannelHandler. After every select, the
 * handlers that report ready are collected into a reused set.
 */
public class SelectLoop implements AutoCloseable
{
  private Selector selector;
  private HashMap<SelectionKey, ChannelHandler> handlers = new HashMap<>();
  private HashSet<ChannelHandler> readyHandlers = new HashSet<>();
  private Set<ChannelHandler> registeredHandlers = new HashSet<>();
  
  public SelectLoop() throws IOException
  {
    selector = Selector.open();
  }

  /**
   * Every selected key must have been registered, or handlers.get returns null and the call fails.
   * Each key is removed after handling because the Selector never empties its selected set itself,
   * and a key left there would be reported again.
   */
  private int collectReady() throws IOException
  {
    readyHandlers.clear();
    Set<SelectionKey> selectedKeys = selector.selectedKeys();
    Iterator<SelectionKey> keyIterator = selectedKeys.iterator();
    
    while(keyIterator.hasNext()) 
    {
      SelectionKey key = keyIterator.next();
      ChannelHandler handler = handlers.get(key);
      handler.handleSelected();
      if(handler.isReady())
      {
        readyHandlers.add(handler);
      }
      keyIterator.remove();
    }
    return readyHandlers.size();
  }

  /**
   * Central select method. 
   * A negative timeout polls once without blocking, zero blocks until a handler is ready,
   * a positive timeout waits up to that many milliseconds.
   * See also:
   * {@link #selectBlocking()} 
   * {@link #selectNow()} 
   * @param timeout 
   * @return number of ready handlers
   * @throws IOException 
   */
  public int select(long timeout) throws IOException
  {
    // The first non-blocking poll returns already-ready handlers without waiting. With a negative
    // timeout the deadline is already past, so the loop runs once. Zero loops until some handler
    // is ready. A positive timeout restarts the full wait on each pass, so the total wait can
    // approach twice the timeout.
    int count = 0;
    selector.selectNow();
    count = collectReady();
    if(count == 0)
    {
      long to = System.currentTimeMillis() + timeout;
      do
      {
        if(timeout < 0)
        {
          selector.selectNow();
        } else if(timeout == 0)
        {
          to = Long.MAX_VALUE;
          selector.select();
        } else if(timeout > 0)
        {            
          selector.select(timeout);
        } 
        count = collectReady();
      } while(count == 0 && to > System.currentTimeMillis());
    }
    return count;
  }
  
  public Selector getSelector()
  {
    return selector;
  }
  
  /**
   * Add handler to this select loop.
   * @param nd 
   */
  void register(ChannelHandler nd)
  {
    registeredHandlers.add(nd);
    handlers.put(nd.key, nd);
  }

  public int selectNow() throws IOException
  {
    return select(-1L);
  }

  public int selectTimeout(long timeout) throws IOException
  {
    return select(timeout);
  }
  
  /**
   * Remove channel registration from this select loop 
   * @param nd 
   */
  void unregister(ChannelHandler nd)
  {
    handlers.remove(nd.key);
    registeredHandlers.remove(nd);    
  }
  
  public int selectBlocking() throws IOException
  {
    return select(0L);
  }
  
  @Override
  public void close() throws IOException
  {
    // Only the registered and ready sets are emptied; the key-to-handler map keeps its entries.
    synchronized(this)
    {
      selector.close();
      for(ChannelHandler nd: registeredHandlers)
      {
        nd.key.cancel();
      }
      registeredHandlers.clear();
      readyHandlers.clear();
    }
  }

  
  /**
   * @return read only set of registered handlers. 
   */
  public Set<ChannelHandler> getRegisteredHandlers()
  {
    return Collections.<ChannelHandler>unmodifiableSet(registeredHandlers);
  }

  /**
   * Get last ready handlers from selection loop. The returned set is modifiable.
   * @return 
   */
  public Set<ChannelHandler> getReadyHandlers()
  {
    // This is the set collectReady refills, so its contents change on the next select.
    return readyHandlers;
  }
 
  /**
   * {@see Selector#wakeup()}
   */
  public Selector wakeup()
  {
    return selector.wakeup();
  }
  
}

package com.w3i.offerwall.manager;

/**
 * A singleton that is responsible to return a manager. This service serves as a organization level service locator.
 */

public class ManagementService {
  /**
   * Created lazily by getInstance and cleared by release. After release, the next getInstance
   * builds a fresh service whose managers are all null.
   */
  private static ManagementService INSTANCE = null;
  private DialogManager dialogManager = null;
  private HistoryManager historyManager = null;
  private ImageCacheManager imageCacheManager = null;
  private MessageManager messageManager = null;
  private OfferManager offerManager = null;
  private PublisherSharedDataManager publisherSharedDataManager = null;
  private SelectedCurrencyManager selectedCurrencyManager = null;
  private ViolationManager violationManager = null;
  
  private ManagementService() {
    // do nothing
  }
  
  /**
   * Synchronized so that concurrent first calls create only one instance. Each manager field stays
   * null until its setter runs, so these getters can return null.
   */
  public static synchronized ManagementService getInstance() {
    if(ManagementService.INSTANCE == null) {
      ManagementService.INSTANCE = new ManagementService();
    }
    return ManagementService.INSTANCE;
  }

  /**
   * @return the dialogManager
   */
  public DialogManager getDialogManager() {
    return this.dialogManager;
  }

  /**
   * @return the historyManager
   */
  public HistoryManager getHistoryManager() {
    return this.historyManager;
  }

  /**
   * @return the imageCacheManager
   */
  public ImageCacheManager getImageCacheManager() {
    return this.imageCacheManager;
  }

  /**
   * @return the messageManager
   */
  public MessageManager getMessageManager() {
    return this.messageManager;
  }

  /**
   * @return the offerManager
   */
  public OfferManager getOfferManager() {
    return this.offerManager;
  }

  /**
   * @return the publisherSharedDataManager
   */
  public PublisherSharedDataManager getPublisherSharedDataManager() {
    return this.publisherSharedDataManager;
  }

  /**
   * @return the selectedCurrencyManager
   */
  public SelectedCurrencyManager getSelectedCurrencyManager() {
    return this.selectedCurrencyManager;
  }
  
  /**
   * @return the violationManager
   */
  public ViolationManager getViolationManager() {
    return this.violationManager;
  }
  
  // **********************************************************************
  // ******************************* Setters ******************************
  // **********************************************************************

  /**
   * Release the ManagementService.
   */
  public void release() {
    // Drops the manager references held here and then the singleton itself. Code that calls
    // getInstance afterwards gets a new, empty service rather than these managers.
    this.imageCacheManager = null;
    this.offerManager = null;
    this.historyManager = null;
    this.messageManager = null;
    this.selectedCurrencyManager = null;
    this.violationManager = null;
    this.dialogManager = null;
    
    // Destroy the singleton instance
    ManagementService.INSTANCE = null;
  }

  /**
   * @param dialogManager the dialogManager to set
   */
  public void setDialogManager(DialogManager dialogManager) {
    this.dialogManager = dialogManager;
  }

  /**
   * @param historyManager the historyManager to set
   */
  public void setHistoryManager(HistoryManager historyManager) {
    this.historyManager = historyManager;
  }

  /**
   * @param imageCacheManager the imageCacheManager to set
   */
  public void setImageCacheManager(ImageCacheManager imageCacheManager) {
    this.imageCacheManager = imageCacheManager;
  }

  /**
   * @param messageManager the messageManager to set
   */
  public void setMessageManager(MessageManager messageManager) {
    this.messageManager = messageManager;
  }

  /**
   * @param offerManager the offerManager to set
   */
  public void setOfferManager(OfferManager offerManager) {
    this.offerManager = offerManager;
  }

  /**
   * @param publisherSharedDataManager the publisherSharedDataManager to set
   */
  public void setPublisherSharedDataManager(PublisherSharedDataManager publisherSharedDataManager) {
    this.publisherSharedDataManager = publisherSharedDataManager;
  }

  /**
   * @param selectedCurrencyManager the selectedCurrencyManager to set
   */
  public void setSelectedCurrencyManager(SelectedCurrencyManager selectedCurrencyManager) {
    this.selectedCurrencyManager = selectedCurrencyManager;
  }
  
  /**
   * @param violationManager the violationManager to set
   */
  public void setViolationManager(ViolationManager violationManager) {
    this.violationManager = violationManager;
  }
}

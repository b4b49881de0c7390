package com.altaro.boss.model;

/**
 * An entry of the user's favourites: themeType says what it holds (a resume, a work request, a
 * shop or an order), themeId that thing's id. The entry counts as a favourite until the user
 * unticks it on the favourites screen, which then removes the unticked ones.
 */
public class FavoriteItem {

	private int id;
	private int themeType;
	private int themeId;
	private int creator;
	private int collecter;
	private int status;
	private long collectTime;
	private ProductInfo person;
	private WorkItem work;
	private CompanyInfo shop;
	private OrderInfo2 order;
	private boolean favorite = true;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return themeType;
	}

	public void setThemeType(int themeType) {
		this.themeType = themeType;
	}

	public int getTargetId() {
		return themeId;
	}

	public int getShopId() {
		return themeId;
	}

	public int getWorkId() {
		return themeId;
	}

	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}

	public void setCreator(int creator) {
		this.creator = creator;
	}

	public void setCollecter(int collecter) {
		this.collecter = collecter;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCollectTime(long collectTime) {
		this.collectTime = collectTime;
	}

	public ProductInfo getProduct() {
		return person;
	}

	public void setPerson(ProductInfo person) {
		this.person = person;
	}

	public WorkItem getWork() {
		return work;
	}

	public void setWork(WorkItem work) {
		this.work = work;
	}

	public CompanyInfo getCompanyInfo() {
		return shop;
	}

	public void setShop(CompanyInfo shop) {
		this.shop = shop;
	}

	public OrderInfo2 getOrder() {
		return order;
	}

	public void setOrder(OrderInfo2 order) {
		this.order = order;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public boolean isFavourite() {
		return favorite;
	}

	public boolean isCollected() {
		return favorite;
	}

	public void setFavourite(boolean favourite) {
		this.favorite = favourite;
	}

	public void setCollected(boolean collected) {
		this.favorite = collected;
	}
}

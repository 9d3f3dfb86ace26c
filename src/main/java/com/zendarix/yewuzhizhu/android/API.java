/*
 * Builds the full request address for each server call the app makes, by appending a fixed
 * "Prefix/action" path to the base string held in App.API_2. Each field is a public static final
 * String computed once, when the API class is first initialized, so callers read API.SomeName
 * instead of building the address themselves. The paths are grouped loosely by feature: public
 * lookups, account and profile, teams, talk posts and red packets, payment, customers, and
 * business orders.
 */
package com.zendarix.yewuzhizhu.android;

/**
 * The class holds only static fields and declares no constructor, so callers never need an
 * instance. Every value depends only on what App.API_2 holds when this class is loaded, not on
 * what it holds when a field is later read.
 */
public class API {

    /**
     * String.concat joins the two strings exactly as they are and adds no slash, so any separator
     * between base and path has to come from App.API_2. For a base ending in "/", this gives base
     * + "Public/getHomeInfo". If App.API_2 is null when this class initializes, concat throws a
     * NullPointerException, the class fails to load, and every field becomes unusable.
     */
    public static final String GetHomeInfo = App.API_2.concat("Public/getHomeInfo");//首页资料
    /**
     * Related calls share the text before the slash (Public, User, Member, Talk and so on). Two
     * fields with the same action word but different prefixes are therefore different addresses,
     * and the prefix must be copied along with the action.
     */
    public static final String GetCate = App.API_2.concat("Public/getCate");//行业列表获取
    /**
     * Each value comes from a method call rather than a literal, so none of these fields is a
     * compile-time constant. They cannot serve as switch case labels or annotation values; compare
     * them with equals instead.
     */
    public static final String ExtendApp = App.API_2.concat("User/extendApp");//更新记录
    public static final String Crash = App.API_2.concat("Public/crash");//捕获异常
    public static final String SendVerify = App.API_2.concat("Public/sendVerify");//获取验证码
    /**
     * This prefix is "Publicsec", not "Public". Copying a neighbouring line and changing only the
     * action would produce a different address.
     */
    public static final String SaveDescUsersRegInfos = App.API_2.concat("Publicsec/saveDescUsersRegInfos");//注册
    public static final String DoLogin = App.API_2.concat("Public/doLogin");//登录
    public static final String ForgetPwd = App.API_2.concat("Public/forgetPwd");//忘记密码

    /**
     * The Java name keeps the underscore from the action "check_in". What ends up in the address
     * is the path text, which concat passes through unchanged, including case.
     */
    public static final String Check_in = App.API_2.concat("User/check_in");//我的-签到
    public static final String SignGift = App.API_2.concat("User/signGift");//我的-签到礼品
    public static final String GetSysHb = App.API_2.concat("User/getSysHb");//我的-系统红包列表
    public static final String GetsjHb = App.API_2.concat("User/getsjHb");//我的-商家红包列表
    public static final String LookSjHb = App.API_2.concat("Talk/lookSjHb");//话题-所有红包列表
    public static final String AuthType = App.API_2.concat("Member/authType");//个人认证分类获取
    public static final String GetType = App.API_2.concat("Public/getType");//认证分类获取
    public static final String GetReportClass = App.API_2.concat("Public/getReportClass");//举报分类
    public static final String GetHotCity = App.API_2.concat("Public/getHotCity");//热门城市获取
    public static final String GetHotTag = App.API_2.concat("Public/getHotTag");//标签分类获取
    public static final String GetMemberList = App.API_2.concat("Member/getMemberList");//名片列表
    public static final String TalkMemberInfo = App.API_2.concat("Member/talkMemberInfo");//名片详情
    /**
     * Unlike its neighbours, this name begins with a lowercase letter. Java names are
     * case-sensitive, so callers must write API.compInfoDetail exactly.
     */
    public static final String compInfoDetail = App.API_2.concat("Member/compInfoDetail");//公司详情
    public static final String AddFriend = App.API_2.concat("Member/addFriend");//申请加TA为好友
    public static final String GetTipsKeyword = App.API_2.concat("Public/getTipsKeyword");//关键字获取
    public static final String SubmitReport = App.API_2.concat("Member/submitReport");//提交举报
    public static final String AddBlacklist = App.API_2.concat("Member/addBlacklist");//加入黑名单
    public static final String CallPhone = App.API_2.concat("Member/callPhone");//拨打名片电话
    public static final String CancelPhone = App.API_2.concat("Member/cancelPhone");//取消拨打名片电话
    public static final String NearComp = App.API_2.concat("Search/nearComp");//周围公司
    public static final String NearUser = App.API_2.concat("Search/nearUser");//周围人
    /**
     * SubmitAuth and TeamauthSubmitAuth end in the same action "submitAuth" but use the prefixes
     * Member and Teamauth. UpdateAuthInfo and TeamauthUpdateAuthInfo below differ the same way, so
     * choosing the team or the non-team field selects a separate address.
     */
    public static final String SubmitAuth = App.API_2.concat("Member/submitAuth");//公司资质提交认证
    public static final String TeamauthSubmitAuth = App.API_2.concat("Teamauth/submitAuth");//团队资质提交认证
    public static final String UpdateAuthInfo = App.API_2.concat("Member/updateAuthInfo");//公司资质更新认证
    public static final String TeamauthUpdateAuthInfo= App.API_2.concat("Teamauth/updateAuthInfo");//团队资质更新认证
    public static final String GetMemberAuthInfo = App.API_2.concat("Member/getMemberAuthInfo");//认证信息
    /**
     * OrderStatus and TeamManageOrderStatus likewise share the action "orderStatus", under the
     * prefixes Infosnew and TeamnewManage respectively.
     */
    public static final String OrderStatus = App.API_2.concat("Infosnew/orderStatus");//一条业务成交后红包显示状态
    public static final String TeamManageOrderStatus = App.API_2.concat("TeamnewManage/orderStatus");//一条业务成交后红包显示状态--团队
    public static final String MemberMenu = App.API_2.concat("Publicsec/memberMenu");//好友弹出菜单
    public static final String EditMyInfo = App.API_2.concat("Infosnew/editMyInfo");//编辑信息
    public static final String Feedback = App.API_2.concat("Member/feedback");//意见反馈
    public static final String ShareApp = App.API_2.concat("User/shareApp");//分享APP

    public static final String SubmitPersonAuth = App.API_2.concat("User/submitPersonAuth");//认证信息
    public static final String GetHeadInfo = App.API_2.concat("Member/getHeadInfo");//话题名片
    public static final String GetTeamInfoById = App.API_2.concat("Teamsec/getTeamInfoById");//话题名片--团队
    public static final String ChatInfoCount = App.API_2.concat("Member/chatInfoCount");//话题名片
    public static final String ModifyPhone = App.API_2.concat("User/modifyPhone");//修改手机号
    public static final String ModifyPasswd = App.API_2.concat("User/modifyPasswd");//修改密码
    public static final String Blacklist = App.API_2.concat("User/blacklist");//黑名单
    public static final String HbImgs = App.API_2.concat("Public/hbImgs");//获取无主红包图片
    public static final String DelBlacklist = App.API_2.concat("User/delBlacklist");//删除黑名单
    public static final String GetUserPointInfo = App.API_2.concat("User/getUserPointInfo");//我的积分
    public static final String GetBasicInfo = App.API_2.concat("User/getBasicInfo");//个人基本信息
    public static final String SaveBasicInfo = App.API_2.concat("User/saveBasicInfo");//个人基本信息保存
    public static final String Work_list = App.API_2.concat("User/work_list");//个人办公信息
    public static final String AddWorks = App.API_2.concat("User/addWorks");//个人办公信息保存
    public static final String DelWorks = App.API_2.concat("User/delWorks");//个人办公信息删除
    /**
     * GetMemberCash and SubmitCash sit under the prefix Order. Withdrawal and BankSubmitCash
     * further down sit under Payment, so calls whose notes read alike can still reach different
     * addresses.
     */
    public static final String GetMemberCash = App.API_2.concat("Order/getMemberCash");//提现
    public static final String SubmitOrder = App.API_2.concat("Order/submitOrder");//立即充值
    public static final String SubmitCash = App.API_2.concat("Order/submitCash");//提交申请
    public static final String GetCompanyPhoto = App.API_2.concat("User/getCompanyPhoto");//获取企业图册
    public static final String SaveCompanyPhoto = App.API_2.concat("User/saveCompanyPhoto");//保存企业图册
    public static final String DelCompanyPhoto = App.API_2.concat("User/delCompanyPhoto");//删除企业图册
    public static final String GetUserPointDetail = App.API_2.concat("User/getUserPointDetail");//积分详情
    public static final String GetJfShopList = App.API_2.concat("User/getJfShopList");//获取积分商城列表
    /**
     * This action segment starts with a capital S, while most others start lowercase. Concat keeps
     * the text exactly, so the address carries that capital.
     */
    public static final String SubmitPointOrder = App.API_2.concat("User/SubmitPointOrder");//提交积分兑换订单
    public static final String MyPrize = App.API_2.concat("User/myPrize");//我的奖品
    public static final String MessageCount = App.API_2.concat("User/messageCount");//消息
    public static final String FollowSj = App.API_2.concat("Infosnew/followSj");//我关注的业务详情
    public static final String FollowSjInfo = App.API_2.concat("Infosnew/followSjInfo");//我关注的公司
    public static final String GetFriendList = App.API_2.concat("User/getFriendList");//好友列表
    public static final String NewFriendList = App.API_2.concat("User/newFriendList");//通讯录好友
    public static final String AgreeRequest = App.API_2.concat("User/agreeRequest");//同意好友申请
    public static final String AddBookFriend = App.API_2.concat("User/addBookFriend");//添加通讯录好友
    public static final String DelRequest = App.API_2.concat("User/delRequest");//拒绝好友申请
    public static final String DelFriend = App.API_2.concat("User/delFriend");//删除好友
    /**
     * Static fields initialize in the order written, but none reads another field of this class.
     * Moving or regrouping lines does not change any value.
     */
    public static final String GetVersion = App.API_2.concat("Public/getVersion");//获取版本信息

    public static final String GetLiangdianInfo = App.API_2.concat("Public/getLiangdianInfo");//获取亮点

    //团队相关
    public static final String TeamsList = App.API_2.concat("Teamsec/newteamsList");//团队列表
    /**
     * Most team calls from here on share the "Teamsec" prefix. TeamsList, just above, points at
     * the action "newteamsList", which its Java name does not spell out, so a search by path text
     * finds it where a search by name may not.
     */
    public static final String CreateTeams = App.API_2.concat("Teamsec/createTeams");//创建团队
    /**
     * SysInfosList uses the User prefix, while OrderNotices below uses Infosnew. Each list shares
     * its prefix with one of the two delete fields further down.
     */
    public static final String SysInfosList = App.API_2.concat("User/sysInfosList");//小秘书
    public static final String OrderNotices = App.API_2.concat("Infosnew/orderNotices");//业务进度通知
    public static final String AgreeJoinTeam = App.API_2.concat("Teamsec/agreeJoinTeam");//同意加入团队
    public static final String GetTeamInfo = App.API_2.concat("Teamsec/getTeamInfo");//我管理的团队
    public static final String CheckCreateTeams = App.API_2.concat("Teamsec/checkCreateTeams");//创建团队验证是否已经通过认证
    /**
     * DelSysInfo and DelOrderInfos carry the same note but are different paths. User/delSysInfo
     * shares its prefix with SysInfosList, and Infosnew/delOrderInfos shares its prefix with
     * OrderNotices.
     */
    public static final String DelSysInfo = App.API_2.concat("User/delSysInfo");//删除通知
    public static final String DelOrderInfos = App.API_2.concat("Infosnew/delOrderInfos");//删除通知
    public static final String JoinTeam = App.API_2.concat("Teamsec/joinTeam");//加入团队
    public static final String TeamMemberList = App.API_2.concat("Teamsec/teamMemberList");//团队成员名片
    public static final String DelTeamMember = App.API_2.concat("Teamsec/delTeamMember");//删除团队人员
    public static final String SetViceLeader = App.API_2.concat("Teamsec/setViceLeader");//设置团队副队长
    public static final String TransferTeam = App.API_2.concat("Teamsec/transferTeam");//转移团队队长
    public static final String SaveTeamPhoto = App.API_2.concat("Teamsec/saveTeamPhoto");//保存团队图册
    public static final String DelTeamPhoto = App.API_2.concat("Teamsec/delTeamPhoto");//删除团队图册
    public static final String GetTeamPhoto = App.API_2.concat("Teamsec/getTeamPhoto");//团队图册
    /**
     * The Java name adds "Teams" in front, but the path is only "Teamsec/inviteFriend". The name
     * and the action word are not the same text.
     */
    public static final String TeamsInviteFriend = App.API_2.concat("Teamsec/inviteFriend");//邀请加入团队
    public static final String ExitTeam = App.API_2.concat("Teamsec/exitTeam");//退出团队
    public static final String EditTeamsInfo = App.API_2.concat("Teamsec/editTeamsInfo");//编辑团队信息
    public static final String LogoutTeam = App.API_2.concat("Teamsec/logoutTeam");//注销团队

    /**
     * Despite its place after the team block, SubmitCheck still uses the Teamsec prefix. The calls
     * after it switch among Member, Talk and Payment.
     */
    public static final String SubmitCheck = App.API_2.concat("Teamsec/submitCheck");//审核进度提交
    public static final String TaskList = App.API_2.concat("Member/taskList");//签到任务列表
    public static final String ChatSms = App.API_2.concat("Member/chatSms");//私信设置
    public static final String PublicTalk = App.API_2.concat("Talk/publicTalk");//发表说说
    public static final String MyWallet = App.API_2.concat("Payment/myWallet");//我的钱包
    public static final String Withdrawal = App.API_2.concat("Payment/withdrawal");//钱包提现
    public static final String PraiseTalkInfo = App.API_2.concat("Talk/praiseTalkInfo");//赞一下
    public static final String CancelTalkPraise = App.API_2.concat("Talk/cancelTalkPraise");//取消赞
    public static final String DeleteTalkById = App.API_2.concat("Talk/deleteTalkById");//删除说说
    public static final String TalksList = App.API_2.concat("Talk/talksList");//说说列表
    public static final String TalkNoticeList = App.API_2.concat("Talk/talkNoticeList");//每日热帖列表
    public static final String DelNoticeInfo = App.API_2.concat("Talk/delNoticeInfo");//删除每日热帖列表
    public static final String DetailTalkInfo = App.API_2.concat("Talk/detailTalkInfo");//话题详情信息
    public static final String SubmitTalkComment = App.API_2.concat("Talk/submitTalkComment");//提交说说评价
    public static final String DelComment = App.API_2.concat("Talk/delComment");//删除说说评价
    public static final String HeadsList = App.API_2.concat("Talk/headsList");//头上列表
    public static final String Dzhead = App.API_2.concat("Member/dzhead");//头上列表赞
    public static final String HideTalkInfo = App.API_2.concat("Talk/hideTalkInfo");//隐藏说说
    public static final String SjPublicHb = App.API_2.concat("Talk/sjPublicHb");//发送红包
    /**
     * TalkChoosePayMethod and InfosnewChoosePayMethod share the action "choosePayMethod" under the
     * prefixes Talk and Infosnew. The prefix in each Java name matches the prefix in its path.
     */
    public static final String TalkChoosePayMethod = App.API_2.concat("Talk/choosePayMethod");//红包成交-选择支付方式
    public static final String PayAddOrderByMethod = App.API_2.concat("Infosnew/payAddOrderByMethod");//支付方式调用接口

    public static final String Recharge = App.API_2.concat("Payment/recharge");//prepay子订单提交支付
    public static final String AddBankCard = App.API_2.concat("Payment/addBankCard");//添加银行卡
    public static final String SaveBankcardInfo = App.API_2.concat("Payment/saveBankcardInfo");//保存绑卡信息
    public static final String BankSubmitCash = App.API_2.concat("Payment/bankSubmitCash");//钱包提现
    public static final String DelBankcard = App.API_2.concat("Payment/delBankcard");//删除银行卡
    public static final String SendHblist = App.API_2.concat("Payment/sendHblist");//我发布的红包
    public static final String SjHbdetail = App.API_2.concat("Payment/sjHbdetail");//红包领取详情
    public static final String SjhbList = App.API_2.concat("Talk/sjhbList");//领取红包列表页面
    public static final String CheckPubHb = App.API_2.concat("Talk/checkPubHb");//抢红包弹窗
    public static final String AddInfo = App.API_2.concat("Customer/addInfo");//添加客户基本信息
    public static final String SaveCusInfo = App.API_2.concat("Customer/saveCusInfo");//修改客户基本信息
    public static final String CusList = App.API_2.concat("Customer/cusList");//客户列表
    public static final String GetCusCate = App.API_2.concat("Public/getCusCate");//获取客户阶段
    public static final String DelCusById = App.API_2.concat("Customer/delCusById");//删除客户
    public static final String GetCusInfo = App.API_2.concat("Customer/getCusInfo");//详细信息
    public static final String AddJindu = App.API_2.concat("Customer/addJindu");//记录跟进
    public static final String JinduList = App.API_2.concat("Customer/jinduList");//获取跟进信息
    public static final String DelJinduInfo = App.API_2.concat("Customer/delJinduInfo");//删除跟进信息
    public static final String PubInfoCate = App.API_2.concat("Infosnew/pubInfoCate");//发布获取分类
    public static final String BusinessList = App.API_2.concat("Infosnew/businessList");//我发布的业务/我抢单的业务
    public static final String GetInfoDetail = App.API_2.concat("Infosnew/getInfoDetail");//业务详情
    public static final String CompList = App.API_2.concat("Member/compList");//关注人/我推荐的/我的粉丝
    /**
     * Follow ("Member/follow") and CompFollow ("Member/compFollow") carry the same note but differ
     * in their action word, so they are two separate addresses.
     */
    public static final String Follow = App.API_2.concat("Member/follow");//关注人
    public static final String Unfollow = App.API_2.concat("Member/unfollow");//取消关注人
    public static final String Favorites = App.API_2.concat("Infosnew/favorites");//收藏(业务/团队/引流)
    public static final String DelFavorites = App.API_2.concat("Infosnew/delFavorites");//取消收藏(业务/团队/引流)
    public static final String AchieveList = App.API_2.concat("Infosnew/achieveList");//成交
    public static final String CompFollow = App.API_2.concat("Member/compFollow");//关注人
    public static final String AddinfoBid = App.API_2.concat("Infosnew/addinfoBid");//投标抢单
    public static final String MyInfoList = App.API_2.concat("Infosnew/myInfoList");//我的业务
    public static final String FavoritesList = App.API_2.concat("Infosnew/favoritesList");//收藏列表
    public static final String DelMyInfo = App.API_2.concat("Infosnew/delMyInfo");//删除我的业务
    public static final String FreshMyInfo = App.API_2.concat("Infosnew/freshMyInfo");//刷新我的业务
    public static final String CheckIsEdit = App.API_2.concat("Infosnew/checkIsEdit");//检查是否可编辑
    public static final String SjInfoList = App.API_2.concat("Infosnew/sjInfoList");//他的业务
    public static final String BargainInfos = App.API_2.concat("Infosnew/bargainInfos");//竞价列表
    public static final String BuyerLookBargin = App.API_2.concat("Infosnew/buyerLookBargin");//看底价
    public static final String AddServiceTime = App.API_2.concat("Infosnew/addServiceTime");//设置完成期限
    public static final String OrderOvertime = App.API_2.concat("Infosnew/orderOvertime");//申请延长工期
    public static final String AddBargain = App.API_2.concat("Infosnew/addBargain");//立刻竞价
    public static final String SignBargin = App.API_2.concat("Infosnew/signBargin");//竞价报名
    public static final String DelFollowSjInfo = App.API_2.concat("Infosnew/delFollowSjInfo");//取消报名
    /**
     * SjOrder, Order and TeamOrder share the same note. Order and TeamOrder both end in the action
     * "order", under Infosnew and TeamnewManage, while SjOrder uses its own action "sjOrder".
     */
    public static final String SjOrder = App.API_2.concat("Infosnew/sjOrder");//他的业务
    public static final String Order = App.API_2.concat("Infosnew/order");//他的业务
    public static final String TeamOrder = App.API_2.concat("TeamnewManage/order");//(团队)他的业务
    public static final String BalanceMoney = App.API_2.concat("User/balanceMoney");//我的余额
    public static final String ChangeState = App.API_2.concat("Infosnew/changeState");//交易流程状态变更
    /**
     * SellerChangeState differs from ChangeState by the "seller" part of both its name and its
     * action. AddInfoChangeState further down is a third, separate path under the same Infosnew
     * prefix.
     */
    public static final String SellerChangeState = App.API_2.concat("Infosnew/sellerChangeState");//交易流程状态变更
    public static final String SellerOrderDetail = App.API_2.concat("Infosnew/sellerOrderDetail");//卖方订单详情
    public static final String OrderDetail = App.API_2.concat("Infosnew/orderDetail");//订单详情
    public static final String SjComplain = App.API_2.concat("Infosnew/sjComplain");//买方投诉进度
    public static final String Complain = App.API_2.concat("Infosnew/complain");//卖方投诉进度
    public static final String YwProgress = App.API_2.concat("Infosnew/ywProgress");//业务进度提交
    public static final String SjywProgress = App.API_2.concat("Infosnew/sjywProgress");//卖方业务进度提交
    public static final String CancelOrder = App.API_2.concat("Infosnew/cancelOrder");//订单取消
    public static final String LastAddContract = App.API_2.concat("Infosnew/lastAddContract");//提交验收申请
    public static final String LookAddContract = App.API_2.concat("Infosnew/lookAddContract");//查看验收申请
    /**
     * FinishInfosList sits among the Infosnew order calls but uses the Teamsec prefix. Position in
     * this file does not group fields by prefix.
     */
    public static final String FinishInfosList = App.API_2.concat("Teamsec/finishInfosList");//我完成的业务
    public static final String AgreeAddContract = App.API_2.concat("Infosnew/agreeAddContract");//同意验收申请
    /**
     * The "New" in this Java name does not appear in the path, which ends in "Infosnew/pubInfos".
     * NewViewMyInfo below follows the same pattern.
     */
    public static final String NewPubInfos = App.API_2.concat("Infosnew/pubInfos");//业务主页列表
    public static final String TeamTaskInfosList = App.API_2.concat("Teamsec/teamTaskInfosList");//团队主页任务列表
    public static final String NewViewMyInfo = App.API_2.concat("Infosnew/viewMyInfo");//业务主页状态弹窗
    public static final String InfosnewChoosePayMethod = App.API_2.concat("Infosnew/choosePayMethod");//选择支付方式
    public static final String AgreeOvertime = App.API_2.concat("Infosnew/agreeOvertime");//同意延长工期

    public static final String AddInfoChangeState = App.API_2.concat("Infosnew/addInfoChangeState");//我的业务申请变更
    public static final String PubbargainInfos = App.API_2.concat("Infosnew/pubbargainInfos");//竞价方式推荐接口
    /**
     * TradeType returns to the Public prefix. Like every field here, it is built at class
     * initialization and cannot reflect a change to App.API_2 made afterwards.
     */
    public static final String TradeType = App.API_2.concat("Public/tradeType");//交易方式数组




}

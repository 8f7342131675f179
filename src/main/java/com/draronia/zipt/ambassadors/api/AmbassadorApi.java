/*
 * Wraps each ambassador, news, question, comment, like, follow and notification endpoint of the
 * backend in its own request class. Every class extends CustomSpiceRequest, and its constructor
 * stores the call parameters in instance fields. Its loadDataFromNetwork delegates to a private
 * method that builds a URI from Tools.getBaseUrl() plus a path, and sends it through the base
 * class's RestTemplate with its bearer headers. On a 401 it runs LoginApi.GlobalLogin and repeats
 * the call once. Some endpoints parse the JSON body by hand into lists of Discover or Comment
 * entries, skipping elements that fail to parse, while FollowAmbassador also writes its result to
 * the local database.
 */
package com.draronia.zipt.ambassadors.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.ambassadors.models.Comment;
import com.draronia.zipt.ambassadors.models.Discover;
import com.draronia.zipt.ambassadors.models.News;
import com.draronia.zipt.ambassadors.models.Question;
import com.draronia.zipt.ambassadors.models.data.AmbassadorData;
import com.draronia.zipt.ambassadors.models.data.AmbassadorListData;
import com.draronia.zipt.ambassadors.models.data.CommentData;
import com.draronia.zipt.ambassadors.models.data.DiscoverData;
import com.draronia.zipt.ambassadors.models.data.LikeData;
import com.draronia.zipt.ambassadors.models.data.NewsData;
import com.draronia.zipt.ambassadors.models.data.NewsLikeData;
import com.draronia.zipt.ambassadors.models.data.PostQuestionResponseData;
import com.draronia.zipt.ambassadors.models.data.QuestionsData;
import com.draronia.zipt.ambassadors.models.data.SetSeenData;
import com.draronia.zipt.database.exception.DBWritingException;
import com.draronia.zipt.database.spice.UsersSpice;
import com.draronia.zipt.extendables.BaseModelResponse;
import com.draronia.zipt.models.crm.MeApiResponse;
import com.draronia.zipt.networking.api.LoginApi;
import com.draronia.zipt.networking.spice.CustomSpiceRequest;
import com.draronia.zipt.utils.Tools;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Has no fields or methods of its own; it only groups the nested static request classes, each of
 * which is constructed and executed on its own with no state shared between instances.
 */
public class AmbassadorApi {

    /**
     * Fetches one page of merged questions, either the current user's or one ambassador's, and
     * wraps each question in a Discover entry whose news part is empty.
     */
    public static class GetQuestionsForDiscover extends CustomSpiceRequest<DiscoverData> {
        /**
         * Page size sent as the limit parameter. The caller supplies the offset as the number of
         * items it already holds, so currentItemCount 60 produces "limit=30&offset=60".
         */
        private int PAGE = 30;

        private int currentItemCount;
        private String ambassadorId;

        /**
         * Leaves ambassadorId null, which TextUtils.isEmpty treats as empty, so the request goes
         * to the "me" path.
         */
        public GetQuestionsForDiscover(int currentItemCount) {
            super(DiscoverData.class);
            this.currentItemCount = currentItemCount;
        }

        /**
         * An empty id behaves like the single-argument constructor and also falls back to the "me"
         * path.
         */
        public GetQuestionsForDiscover(String ambassadorId, int currentItemCount){
            super(DiscoverData.class);
            this.ambassadorId = ambassadorId;
            this.currentItemCount = currentItemCount;
        }

        /**
         * Only a 401 triggers GlobalLogin and a single retry. The retry runs inside the catch
         * block, so any exception it throws, including a second 401, propagates to the caller. Any
         * other HttpClientErrorException status is caught without being rethrown, leaving response
         * null, and null is returned. Exceptions of other types, such as JSONException, are not
         * caught here.
         */
        @Override
        public DiscoverData loadDataFromNetwork() throws Exception {
            DiscoverData response = null;
            try {
                response = getQuestionsForDiscover();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = getQuestionsForDiscover();
                    else
                        throw e;
                }
            }

            return response;
        }

        private DiscoverData getQuestionsForDiscover() throws URISyntaxException, JSONException {
            URI uri;
            // Picks the path from the id. Note that the "me" path has a slash before the query
            // string while the per-ambassador path does not.
            if(TextUtils.isEmpty(ambassadorId)) {
                uri = new URI(Tools.getBaseUrl() + "api/ambassadors/me/mergedQuestions/?limit=" + PAGE + "&offset=" + currentItemCount);
            }else{
                uri = new URI(Tools.getBaseUrl() + "api/ambassadors/" + ambassadorId + "/mergedQuestions?limit=" + PAGE + "&offset=" + currentItemCount);
            }

            // A GET with no body; only the authorization headers are sent.
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<String> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.GET, entity, String.class);
            // The body is read as raw text and parsed as a JSON array. A body that is not an array
            // throws JSONException, which escapes loadDataFromNetwork because it is not an
            // HttpClientErrorException.
            JSONArray responseBody = new JSONArray(responseEntity.getBody().toString());
            List<Discover> response = new ArrayList<Discover>();
            ObjectMapper mapper = new ObjectMapper();

            // Each element is mapped on its own. One that Jackson cannot read as a Question is
            // logged and skipped, so the returned list can hold fewer entries than the server sent
            // while keeping the server's order.
            for(int i = 0; i < responseBody.length(); i++){
                try{
                    JSONObject obj = responseBody.getJSONObject(i);

                    Question question = mapper.readValue(obj.toString(),Question.class);
                    Discover discover = new Discover();
                    // Each entry of this request carries only a question, so the news part is
                    // cleared explicitly.
                    discover.news = null;
                    discover.question = question;
                    response.add(discover);

                }catch(Exception ignore){
                    ignore.printStackTrace();
                }
            }
            DiscoverData result = new DiscoverData();
            result.data = response;

            return result;
        }
    }

    /**
     * Fetches one page of a feed that mixes news posts and merged questions, and turns each into a
     * Discover entry holding whichever of the two its "type" names.
     */
    public static class GetNewsQuestions extends CustomSpiceRequest<DiscoverData> {
        /**
         * Page size for the limit parameter. For example, currentItemCount 30 produces
         * "limit=30&offset=30", the second page.
         */
        private int PAGE = 30;

        private int currentItemCount;
        private String ambassadorId;

        public GetNewsQuestions(int currentItemCount) {
            super(DiscoverData.class);
            this.currentItemCount = currentItemCount;
        }

        public GetNewsQuestions(String ambassadorId,int currentItemCount){
            super(DiscoverData.class);
            this.ambassadorId = ambassadorId;
            this.currentItemCount = currentItemCount;
        }

        @Override
        public DiscoverData loadDataFromNetwork() throws Exception {
            DiscoverData response = null;
            try {
                response = getNewsQuestions();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = getNewsQuestions();
                    else
                        throw e;
                }
            }
            return response;
        }

        private DiscoverData getNewsQuestions() throws URISyntaxException, JSONException {
            URI uri;
            // A null or empty ambassadorId selects the current user's feed.
            if(TextUtils.isEmpty(ambassadorId)) {
                uri = new URI(Tools.getBaseUrl() + "api/ambassadors/me/newsQuestions?limit=" + PAGE + "&offset=" + currentItemCount);
            }else{
                uri = new URI(Tools.getBaseUrl() + "api/ambassadors/" + ambassadorId + "/newsQuestions?limit=" + PAGE + "&offset=" + currentItemCount);
            }
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<String> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.GET, entity, String.class);
            JSONArray responseBody = new JSONArray(responseEntity.getBody().toString());
            List<Discover> response = new ArrayList<Discover>();
            News news;
            ObjectMapper mapper = new ObjectMapper();

            // Each element is converted independently, so one failing element is logged and
            // dropped without affecting the rest of the page.
            for(int i = 0; i < responseBody.length(); i++){
                try{
                    JSONObject obj = responseBody.getJSONObject(i);

                    // An element without a string "type" throws JSONException here and is skipped
                    // by the catch below. Any type other than the two checked strings matches
                    // neither branch and is dropped without a log entry.
                    String type = obj.getString("type");
                    if("ambassadornews".equals(type)){
                        news = mapper.readValue(obj.toString(),News.class);
                        Discover discover = new Discover();
                        // Only news is set; question is left at whatever Discover initializes it
                        // to.
                        discover.news = news;
                        response.add(discover);
                    } else if("ambassadormergedquestion".equals(type)){
                        Question question = mapper.readValue(obj.toString(),Question.class);
                        Discover discover = new Discover();
                        // Only question is set; news is left at Discover's initial value.
                        discover.question = question;
                        response.add(discover);
                    }
                }catch(Exception ignore){
                    ignore.printStackTrace();
                }
            }
            DiscoverData result = new DiscoverData();
            result.data = response;

            return result;
        }
    }

    /**
     * Posts one comment as a form field to the comments path under the given id. This is the same
     * path GetNewsComments reads from.
     */
    public static class PostComment extends CustomSpiceRequest<BaseModelResponse> {
        private String newsId;
        private String comment;

        public PostComment(String newsId, String comment) {
            super(BaseModelResponse.class);
            this.newsId = newsId;
            this.comment = comment;
        }

        @Override
        public BaseModelResponse loadDataFromNetwork() throws Exception {
            BaseModelResponse response = null;
            try {
                response = postComment();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = postComment();
                    else
                        throw e;
                }
            }
            return response;
        }

        private BaseModelResponse postComment() throws URISyntaxException {
            URI uri = new URI(Tools.getBaseUrl() + "api/ambassadors/" + newsId + "/comments");
            // The body is a multi-value map with the single key "comment". A null comment is still
            // added as an entry.
            MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
            map.add("comment", comment);

            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(map, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<BaseModelResponse> responseEntityTest = this.getRestTemplate().exchange(uri, HttpMethod.POST, entity, BaseModelResponse.class);
            BaseModelResponse response = responseEntityTest.getBody();
            return response;
        }
    }

    /**
     * Reads the comment list under a news id and builds Comment objects field by field from the
     * raw JSON rather than through Jackson.
     */
    public static class GetNewsComments extends CustomSpiceRequest<CommentData> {
        private String newsID;

        public GetNewsComments(String newsID) {
            super(CommentData.class);
            this.newsID = newsID;
        }

        @Override
        public CommentData loadDataFromNetwork() throws Exception {
            CommentData response = null;
            try {
                response = getNewsComments();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = getNewsComments();
                    else
                        throw e;
                }
            }
            return response;
        }

        /**
         * Path shared by both getBaseURI overloads, built from the stored newsID without any
         * encoding.
         */
        public String getBaseURI() {
            return Tools.getBaseUrl() + "api/ambassadors/" + newsID + "/comments";
        }

        /**
         * Appends one more path segment after a slash, for example "…/comments/x" for segment "x".
         */
        public String getBaseURI(String uriSegment) {
            return getBaseURI() + "/" + uriSegment;
        }

        private CommentData getNewsComments() throws URISyntaxException, JSONException {
            URI uri = new URI(getBaseURI().toString());
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<String> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.GET, entity, String.class);
            // The body must be a JSON array; anything else throws JSONException out of
            // loadDataFromNetwork.
            JSONArray responseBody = new JSONArray(responseEntity.getBody().toString());
            List<Comment> response = new ArrayList<Comment>();
            ObjectMapper mapper = new ObjectMapper();

            // comments are collected in reverse order
            for(int i = responseBody.length() - 1; i >= 0; i--){
                // Because the loop walks from the last index down, a server array [a, b, c]
                // becomes the list [c, b, a].
                try{
                    JSONObject obj = responseBody.getJSONObject(i);

                    Comment comment = new Comment();
                    // All four fields are required. A missing comment, createdOn, user,
                    // user.images or images.original throws JSONException, and that comment is
                    // logged and left out of the list.
                    comment.comment = obj.getString("comment");
                    comment.createdOn = obj.getLong("createdOn");
                    comment.author = obj.getJSONObject("user").getString("name");
                    comment.image = obj.getJSONObject("user").getJSONObject("images").getString("original");

                    response.add(comment);
                }catch(Exception ignore){
                    ignore.printStackTrace();
                }
            }
            CommentData result = new CommentData();
            result.data = response;

            return result;
        }
    }

    /**
     * Reports a video view by posting the link as a form field to a path keyed by the upload id.
     */
    public static class SetSeenVideo extends CustomSpiceRequest<SetSeenData> {
        private String uploadId;
        private String link;

        /**
         * The argument order is (link, uploadId), the reverse of the field declarations; swapping
         * them would put the link in the path and the id in the body.
         */
        public SetSeenVideo(String link, String uploadId) {
            super(SetSeenData.class);
            this.uploadId = uploadId;
            this.link = link;
        }

        @Override
        public SetSeenData loadDataFromNetwork() throws Exception {
            SetSeenData response = null;
            try {
                response = setSeen();
            } catch (HttpClientErrorException e) {
                e.printStackTrace();
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = setSeen();
                    else
                        throw e;
                }
            }
            return response;
        }


        private SetSeenData setSeen() throws URISyntaxException {
            // uploadId is concatenated into the path unencoded.
            URI uri = new URI(Tools.getBaseUrl() + "api/uploads/setViewsForVideo/" + uploadId);
            MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
            map.add("link", link);
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(map, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<SetSeenData> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.POST, entity, SetSeenData.class);
            return responseEntity.getBody();
        }
    }

    /**
     * Likes one news item with a POST that carries no body, and maps the response straight to
     * NewsLikeData.
     */
    public static class LikeNews extends CustomSpiceRequest<NewsLikeData> {
        private String newsId;

        public LikeNews(String newsId) {
            super(NewsLikeData.class);
            this.newsId = newsId;
        }

        @Override
        public NewsLikeData loadDataFromNetwork() throws Exception {
            NewsLikeData response = null;
            try {
                response = like();
            } catch (HttpClientErrorException e) {
                e.printStackTrace();
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = like();
                    else
                        throw e;
                }
            }
            return response;
        }


        private NewsLikeData like() throws URISyntaxException {
            URI uri = new URI(Tools.getBaseUrl() + "api/ambassadornews/" + newsId + "/like");
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<NewsLikeData> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.POST, entity, NewsLikeData.class);
            return responseEntity.getBody();
        }
    }

    /**
     * Fetches the current user's news list; RestTemplate maps the whole body directly into
     * NewsData.
     */
    public static class GetMyNewsList extends CustomSpiceRequest<NewsData> {

        public GetMyNewsList() {
            super(NewsData.class);
        }

        @Override
        public NewsData loadDataFromNetwork() throws Exception {
            NewsData response = null;
            try {
                response = getNewsList();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = getNewsList();
                    else
                        throw e;
                }
            }
            return response;
        }


        private NewsData getNewsList() throws URISyntaxException {
            URI uri = new URI(Tools.getBaseUrl() + "api/ambassadornews/me");
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<NewsData> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.GET, entity, NewsData.class);
            return responseEntity.getBody();
        }
    }

    /**
     * Fetches the current user's merged questions with no limit or offset, mapping the body
     * straight into QuestionsData instead of element by element as GetQuestionsForDiscover does.
     */
    public static class GetLatestQuestionList extends CustomSpiceRequest<QuestionsData> {

        public GetLatestQuestionList() {
            super(QuestionsData.class);
        }

        @Override
        public QuestionsData loadDataFromNetwork() throws Exception {
            QuestionsData response = null;
            try {
                response = getQuestionsList();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = getQuestionsList();
                    else
                        throw e;
                }
            }
            return response;
        }


        private QuestionsData getQuestionsList() throws URISyntaxException {
            URI uri = new URI(Tools.getBaseUrl() + "api/ambassadors/me/mergedQuestions/");
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<QuestionsData> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.GET, entity, QuestionsData.class);
            return responseEntity.getBody();
        }
    }

    /**
     * Fetches the ambassadors linked to the current user as AmbassadorListData.
     */
    public static class GetMyAmbassadorList extends CustomSpiceRequest<AmbassadorListData> {

        public GetMyAmbassadorList() {
            super(AmbassadorListData.class);
        }

        @Override
        public AmbassadorListData loadDataFromNetwork() throws Exception {
            AmbassadorListData response = null;
            try {
                response = getMyAmbassadorList();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = getMyAmbassadorList();
                    else
                        throw e;
                }
            }

            if(response != null) {
                String ambassadorList = "";
                for (Ambassador ambassador : response.data) {
                    ambassadorList += ambassador.getName() + ",";
                }
                if(!TextUtils.isEmpty(ambassadorList)) ambassadorList.substring(0, ambassadorList.length() - 1);
            }

            return response;
        }


        private AmbassadorListData getMyAmbassadorList() throws URISyntaxException, PackageManager.NameNotFoundException, DBWritingException {
            // Fixed path with no parameters, so every instance requests the same resource.
            URI uri = new URI(Tools.getBaseUrl() + "api/ambassadors/me");
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<AmbassadorListData> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.GET, entity, AmbassadorListData.class);
            return responseEntity.getBody();
        }
    }

    /**
     * Switches ambassador push notifications on or off for the current user with a PUT to one of
     * two paths.
     */
    public static class SetNotificationForAmbassador extends CustomSpiceRequest<MeApiResponse> {

        private boolean receivePush;

        public SetNotificationForAmbassador(boolean receivePush) {
            super(MeApiResponse.class);
            this.receivePush = receivePush;
        }

        @Override
        public MeApiResponse loadDataFromNetwork() throws Exception {
            MeApiResponse response = null;

            try {
                response = setNotifications();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = setNotifications();
                    else
                        throw e;
                }
            }

            return response;
        }

        private MeApiResponse setNotifications() throws URISyntaxException {
            String uri_path = Tools.getBaseUrl();

            // The flag only chooses the path; the PUT itself carries no body.
            if(receivePush) {
                uri_path += "api/me/ambassadors/notifications/on";
            }else {
                uri_path += "api/me/ambassadors/notifications/off";
            }

            URI uri = new URI(uri_path);
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<MeApiResponse> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.PUT, entity, MeApiResponse.class);
            return responseEntity.getBody();
        }
    }

    /**
     * Fetches the news list for one ambassador id, mapped directly into NewsData.
     */
    public static class GetNewsList extends CustomSpiceRequest<NewsData> {

        private String id;
        public GetNewsList(String ambassadorId) {
            super(NewsData.class);
           id = ambassadorId;
        }

        @Override
        public NewsData loadDataFromNetwork() throws Exception {
            NewsData response = null;
            try {
                response = getNewsList();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = getNewsList();
                    else
                        throw e;
                }
            }
            return response;
        }


        private NewsData getNewsList() throws URISyntaxException {
            // Same path pattern as GetNews, here filled with an ambassador id.
            URI uri = new URI(Tools.getBaseUrl() + "api/ambassadornews/" + id);
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<NewsData> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.GET, entity, NewsData.class);
            return responseEntity.getBody();
        }
    }

    /**
     * Reads only the like state of one news item into a new News object.
     */
    public static class GetNews extends CustomSpiceRequest<News> {

        private String id;
        public GetNews(String newsId) {
            super(News.class);
            id = newsId;
        }

        @Override
        public News loadDataFromNetwork() throws Exception {
            News response = null;
            try {
                response = getNews();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = getNews();
                    else
                        throw e;
                }
            }
            return response;
        }


        /**
         * Only the like flag and count are copied; every other News field keeps its default.
         */
        private News getNews() throws URISyntaxException, JSONException {
            URI uri = new URI(Tools.getBaseUrl() + "api/ambassadornews/" + id);
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<String> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.GET, entity, String.class);
            JSONObject obj = new JSONObject(responseEntity.getBody().toString());
            News news = new News();
            // Any nonzero "liked" value counts as liked, so 1 gives true and 0 gives false. A
            // missing key or a non-numeric value throws JSONException.
            news.setLike(obj.getInt("liked") == 0 ? false:true);
            news.setLikeCount(obj.getInt("likeCount"));
            return news;
        }
    }

    /**
     * Likes either a merged question or its answer under one ambassador, with a POST that carries
     * no body.
     */
    public static class Like extends CustomSpiceRequest<LikeData> {

        private String ambassadorId;
        private String messageId;
        /**
         * Package-private flag choosing between the question path and the answer path.
         */
        boolean isQuestion;

        public Like(String ambassadorId, String messageId,boolean isQuestion) {
            super(LikeData.class);
            this.ambassadorId = ambassadorId;
            this.messageId = messageId;
            this.isQuestion = isQuestion;
        }

        @Override
        public LikeData loadDataFromNetwork() throws Exception {
            LikeData response = null;
            try {
                response = like();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = like();
                    else
                        throw e;
                }
            }
            return response;
        }


        private LikeData like() throws URISyntaxException {
            // For ambassadorId "a1", messageId "m7" and isQuestion true, the path is
            // "api/ambassadors/a1/mergedQuestions/m7/like". With isQuestion false it is
            // "api/ambassadors/a1/mergedQuestions/m7/answers/like".
            URI uri = new URI(Tools.getBaseUrl() + "api/ambassadors/" + ambassadorId + "/mergedQuestions" + "/" + messageId + (isQuestion ? "/like":"/answers/like"));
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<LikeData> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.POST, entity, LikeData.class);
            return responseEntity.getBody();
        }
    }

    /**
     * Posts a new question to an ambassador, optionally linked to an uploaded file id.
     */
    public static class PostQuestion extends CustomSpiceRequest<PostQuestionResponseData>  {
        private String id;
        private String question;
        private String uploadId;

        public PostQuestion(String ambassadorId, String question,String uploadId) {
            super(PostQuestionResponseData.class);
            this.id = ambassadorId;
            this.question = question;
            this.uploadId = uploadId;
        }

        @Override
        public PostQuestionResponseData loadDataFromNetwork() throws Exception {
            PostQuestionResponseData response = null;
            try {
                response = postQuestion();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = postQuestion();
                    else
                        throw e;
                }
            }
            return response;
        }

        private PostQuestionResponseData postQuestion() throws URISyntaxException {
            URI uri = new URI(Tools.getBaseUrl() + "api/ambassadors/" + id + "/questions");
            MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
            map.add("question", question);
            // The "uploadId" field is added only when non-empty, so both null and "" leave the
            // form with just "question".
            if(!TextUtils.isEmpty(uploadId)) {
                map.add("uploadId", uploadId);
            }
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(map, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<PostQuestionResponseData> responseEntityTest = this.getRestTemplate().exchange(uri, HttpMethod.POST, entity, PostQuestionResponseData.class);
            PostQuestionResponseData response = responseEntityTest.getBody();
            return response;
        }
    }

    /**
     * Fetches all merged questions of one ambassador without paging, mapped straight into
     * QuestionsData.
     */
    public static class GetQuestionList extends CustomSpiceRequest<QuestionsData> {

        private String id;
        public GetQuestionList(String ambassadorId) {
            super(QuestionsData.class);
            id = ambassadorId;
        }

        @Override
        public QuestionsData loadDataFromNetwork() throws Exception {
            QuestionsData response = null;
            try {
                response = getQuestionsList();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = getQuestionsList();
                    else
                        throw e;
                }
            }
            return response;
        }


        private QuestionsData getQuestionsList() throws URISyntaxException {
            URI uri = new URI(Tools.getBaseUrl() + "api/ambassadors/" + id + "/mergedQuestions");
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<QuestionsData> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.GET, entity, QuestionsData.class);
            return responseEntity.getBody();
        }
    }

    /**
     * Lists ambassadors matching a set of tags passed in the query string.
     */
    public static class GetRelatedAmbassadorList extends CustomSpiceRequest<AmbassadorListData> {

        /**
         * The "" initializer is overwritten by the constructor, so the field holds whatever the
         * caller passed.
         */
        private String followingTags = "";
        public GetRelatedAmbassadorList(String tags) {
            super(AmbassadorListData.class);
            this.followingTags = tags;
        }

        @Override
        public AmbassadorListData loadDataFromNetwork() throws Exception {
            AmbassadorListData response = null;
            try {
                response = getRelatedAmbassadorList(followingTags);
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = getRelatedAmbassadorList(followingTags);
                    else
                        throw e;
                }
            }
            return response;
        }


        private AmbassadorListData getRelatedAmbassadorList(String tags) throws URISyntaxException, PackageManager.NameNotFoundException, DBWritingException {
            // tags goes into the query string percent-encoded, with commas and the caller's "+"
            // (an encoded space) kept as given.
            URI uri = new URI(Tools.getBaseUrl() + "api/ambassadors/?tags=" + Uri.encode(tags, ",+")) ;
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<AmbassadorListData> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.GET, entity, AmbassadorListData.class);

            return responseEntity.getBody();
        }
    }

    /**
     * Searches ambassadors by a free-text filter, which setFilter can supply before the request
     * runs.
     */
    public static class GetAmbassadorList extends CustomSpiceRequest<AmbassadorListData> {

        /**
         * Stays "" unless setFilter is called, which produces the query "?search=" with no term.
         */
        private String searchFilter = "";
        public GetAmbassadorList() {
            super(AmbassadorListData.class);
        }

        /**
         * Has an effect only if called before loadDataFromNetwork, because the field is read when
         * the request executes.
         */
        public void setFilter(String filter) {
            searchFilter = filter;
        }

        @Override
        public AmbassadorListData loadDataFromNetwork() throws Exception {
            AmbassadorListData response = null;
            try {
                response = getAmbassadorList(searchFilter);
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = getAmbassadorList(searchFilter);
                    else
                        throw e;
                }
            }
            return response;
        }


        private AmbassadorListData getAmbassadorList(String searchFilter) throws URISyntaxException, PackageManager.NameNotFoundException, DBWritingException {
            // Uri.encode is called with no allowed characters, so everything except unreserved
            // characters is percent-encoded; for example "a b,c" becomes "a%20b%2Cc".
            URI uri = new URI(Tools.getBaseUrl() + "api/ambassadors/?search=" + Uri.encode(searchFilter)) ;
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<AmbassadorListData> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.GET, entity, AmbassadorListData.class);

            return responseEntity.getBody();
        }
    }

    /**
     * Follows or unfollows an ambassador, then stores the returned ambassadors in the local user
     * record, and reports only whether that save happened.
     */
    public static class FollowAmbassador extends CustomSpiceRequest<Boolean> {

        private String id;
        private boolean isFollow;
        /**
         * Kept so that loadDataFromNetwork can hand it to the local database write after the
         * network call.
         */
        private Context ctx;
        public FollowAmbassador(String ambassadorId, boolean isFollow, Context context) {
            super(Boolean.class);
            this.id = ambassadorId;
            this.isFollow = isFollow;
            this.ctx = context;
        }

        @Override
        public Boolean loadDataFromNetwork() throws Exception {
            MeApiResponse response = null;
            try {
                response = followAmbassador();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = followAmbassador();
                    else
                        throw e;
                }
            }

            // Stays false for a null response, a response whose success flag is false, or a
            // response without data.
            Boolean save = false;

            if(response != null && response.success && response.data != null) {
                // Only the ambassadors argument carries a value; every other slot is passed as
                // null. A DBWritingException or other failure here propagates out of the request.
                UsersSpice.saveMeDataToLocalDB(ctx, null,null,null,null, null, null, null, null, null, null, null, null, null, null, response.data.ambassadors, null);
                save = true;
            }

            return save;
        }


        private MeApiResponse followAmbassador() throws URISyntaxException {
            URI uri;

            // The flag only chooses between the follow and unfollow paths; both are POSTs with no
            // body.
            if(isFollow) {
                uri = new URI(Tools.getBaseUrl() + "api/me/follow/" + id);
            }else{
                uri = new URI(Tools.getBaseUrl() + "api/me/unfollow/" + id);
            }

            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<MeApiResponse> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.POST, entity, MeApiResponse.class);
            return responseEntity.getBody();
        }
    }

    /**
     * Fetches one ambassador's profile by id, mapped directly into AmbassadorData.
     */
    public static class GetAmbassadorProfile extends CustomSpiceRequest<AmbassadorData> {

        private String id;
        public GetAmbassadorProfile(String ambassadorId) {
            super(AmbassadorData.class);
            this.id = ambassadorId;
        }

        @Override
        public AmbassadorData loadDataFromNetwork() throws Exception {
            AmbassadorData response = null;
            try {
                response = getAmbassadorProfile();
            } catch (HttpClientErrorException e) {
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // attempt to log in again
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if (loginResponse)
                        // if successful, resubmit original request
                        response = getAmbassadorProfile();
                    else
                        throw e;
                }
            }
            return response;
        }


        private AmbassadorData getAmbassadorProfile() throws URISyntaxException, PackageManager.NameNotFoundException, DBWritingException {
            // The id is concatenated into the path without encoding.
            URI uri = new URI(Tools.getBaseUrl() + "api/ambassadors/" + id) ;
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(null, this.getCRMBearerAuthorizationHeaders());
            ResponseEntity<AmbassadorData> responseEntity = this.getRestTemplate().exchange(uri, HttpMethod.GET, entity, AmbassadorData.class);

            return responseEntity.getBody();
        }
    }

}

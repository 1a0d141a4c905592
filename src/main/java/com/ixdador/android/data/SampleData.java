/*
 * Generates placeholder model objects for the app: profiles, positions, education entries,
 * locations, organizations, praises, reviews, conversations, job listings and menu lists, built
 * from the static sample arrays below or from literals. Random picks go through the private
 * helpers randomString, randomItem, randomSubarray, shuffleArray and randomInt, and dates come
 * from randomDate and randomDateAfter, formatted by DateUtils where a string is stored. Larger
 * builders reuse smaller ones: newPraise calls newSampleProfile, which fills a blank Profile
 * through fillOutIncompleteProfile, which in turn builds lists with newListOfExperiences and
 * newListOfEdus. Math.random and the system clock drive the choices, so results differ from call
 * to call and cannot be reproduced.
 */
package com.ixdador.android.data;

import com.ixdador.android.data.models.DummyJob;
import com.ixdador.android.data.models.DummyLocation;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.UpvotableItem;
import com.ixdador.android.data.models.collections.JobList;
import com.ixdador.android.data.models.collections.MenuList;
import com.ixdador.android.data.models.collections.ReviewList;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.data.models.generated.ConversationPhoto;
import com.ixdador.android.data.models.generated.Education;
import com.ixdador.android.data.models.generated.Job;
import com.ixdador.android.data.models.generated.Location;
import com.ixdador.android.data.models.generated.Organization;
import com.ixdador.android.data.models.generated.Position;
import com.ixdador.android.data.models.generated.Praise;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.enums.DegreeLevel;
import com.ixdador.android.data.models.generated.enums.EmployeeStatus;
import com.ixdador.android.data.models.generated.enums.State;
import com.ixdador.android.data.models.review.MobileReviewAdapter;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.data.models.review.ReviewAdapter;
import com.ixdador.android.data.models.review.ReviewItem;
import com.ixdador.android.data.models.review.ReviewTag;
import com.ixdador.android.data.models.review.WebReviewAdapter;
import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.ixdador.android.data.models.review.enums.ReviewType;
import com.ixdador.android.logging.Log;
import com.ixdador.android.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Every member is static, so callers use the factories directly without creating an instance.
 */
public class SampleData {
    /**
     * Read only by newJobList: while true the listing count is random, otherwise it is fixed at 2.
     * Nothing in this class assigns it after initialization, so here it stays true.
     */
    private static boolean even = true;
    /**
     * Public placeholder paragraphs; final fixes only the array reference, so any caller can still
     * replace individual elements.
     */
    public static final String[] sampleDescriptions = {
            "Vestibulum ante ipsum primis in faucibus orci luctus et ultrices posuere cubilia Curae; Sed sit amet nulla " +
                    "aliquam, condimentum tellus id, auctor lectus. Proin cursus augue ut ligula vehicula congue. Ut congue dignissim sollicitudin. " +
                    "Donec luctus libero aliquet nisi hendrerit, et mollis lorem vehicula. Pellentesque id efficitur lacus. Vestibulum accumsan vel nulla vel sodales. " +
                    "Mauris convallis orci a velit placerat dictum.",
            "Duis condimentum luctus odio non gravida. Suspendisse molestie orci lorem, eu aliquam justo ornare sed. Pellentesque iaculis sem quis venenatis tempor. " +
                    "Fusce sed placerat tortor. Aenean tellus turpis, sagittis vel molestie id, tincidunt in ligula. Donec dictum tincidunt tincidunt. Pellentesque habitant morbi " +
                    "tristique senectus et netus et malesuada fames ac turpis egestas. Ut eu dui velit. Cras tempus, orci id ornare blandit, sem velit sollicitudin nisi, sed iaculis quam dolor" +
                    " dictum nibh. Duis sapien ligula, accumsan non ipsum quis, venenatis ullamcorper mauris. Curabitur a ultrices nulla. Proin non nunc non nisi iaculis finibus. Ut quis augue est.",
            "Cum sociis natoque penatibus et magnis dis parturient montes, nascetur ridiculus mus. Fusce aliquet molestie nisl, quis pretium felis gravida mattis. Phasellus ullamcorper nisl ligula, " +
                    "eu consequat nisi ultrices in. Suspendisse id ultrices mauris, vitae bibendum felis. Aliquam bibendum erat ut laoreet iaculis. Etiam viverra suscipit tortor nec accumsan. " +
                    "Curabitur vitae semper velit, vitae dictum turpis. Sed pretium dictum rutrum.",
            "Integer et lacus euismod, consequat massa in, tempus magna. Vivamus tempor ligula sit amet justo finibus condimentum. Duis nec tortor id tortor porttitor euismod a sit amet est. " +
                    "Cras pretium, risus sit amet aliquam placerat, massa quam ullamcorper arcu, vestibulum posuere dolor odio in diam. Aenean nibh turpis, porta a libero ut, rhoncus molestie ante. " +
                    "Duis sapien felis, facilisis non vestibulum non, euismod eu dolor. Praesent nisi nulla, porttitor eget tortor nec, aliquet placerat magna. Nullam eu quam augue. " +
                    "Morbi pharetra, erat ac rutrum suscipit, ipsum mauris pellentesque arcu, nec bibendum dui nisl eget risus. Maecenas vitae commodo urna, vitae vulputate arcu. Suspendisse a convallis erat.",
            "Phasellus sit amet tellus auctor, consectetur justo in, tempus dui. Suspendisse potenti. Nulla orci est, venenatis vitae eros non, eleifend lacinia augue. " +
                    "Sed sed urna nec ex posuere suscipit. Vivamus dictum ultrices tellus, sit amet iaculis augue facilisis eget. Praesent id pretium urna. Fusce non volutpat nisl, " +
                    "sit amet vestibulum lectus. Curabitur tortor nunc, bibendum quis pharetra nec, laoreet sed purus. Cras blandit pharetra magna eu feugiat. Donec sed malesuada nibh, " +
                    "id facilisis purus. Vestibulum tincidunt augue tincidunt arcu iaculis hendrerit. Praesent in tristique velit. Integer cursus sit amet quam in dictum.",
            "Duis posuere finibus posuere. Nam at sollicitudin velit. Nunc tristique neque non tortor vulputate, viverra rutrum erat finibus. Sed hendrerit justo ut mollis gravida. " +
                    "In ut felis gravida, sodales libero vel, dapibus lectus. Praesent mauris ante, laoreet non vulputate a, porta ac lectus. Nunc mollis neque et dictum eleifend. " +
                    "Morbi aliquet nunc in gravida laoreet.",
            "Phasellus venenatis nisi ut est tincidunt elementum. Praesent viverra, eros et sollicitudin lacinia, mi dui congue justo, vitae dignissim elit urna eu nisl. " +
                    "Curabitur felis lacus, dictum in imperdiet eget, mattis ut neque. Suspendisse laoreet tincidunt nulla, vitae euismod metus euismod condimentum. " +
                    "Etiam elementum interdum purus, a lobortis sapien pellentesque ac. Quisque ullamcorper ante eu blandit accumsan. Pellentesque eleifend massa vel nisl tincidunt suscipit.",
            "Vestibulum eu ligula blandit, dictum nisi id, blandit urna. Pellentesque dictum euismod aliquam. Ut tempus facilisis diam sit amet ornare. " +
                    "Sed egestas metus vitae velit tristique, eget vehicula ex laoreet. Suspendisse ut feugiat quam. Vestibulum varius eros gravida est ultrices, " +
                    "ut iaculis ligula facilisis. Aliquam a mauris et tellus finibus ornare. Praesent bibendum eu quam bibendum lobortis. Praesent sagittis, " +
                    "urna ut porttitor lobortis, elit sem sagittis enim, at ullamcorper purus nulla nec diam. Nulla eget vulputate nulla. Sed in fermentum lectus. " +
                    "Praesent sagittis sapien sit amet pellentesque fringilla. Nulla viverra rhoncus odio ac pulvinar.",
            "Ut quis ante eget erat aliquam sollicitudin. Nulla facilisi. Integer non nunc orci. Vestibulum aliquet ligula quis tortor dictum, vel ornare " +
                    "metus molestie. Pellentesque vitae ultrices libero. Vestibulum molestie, ligula quis pretium cursus, lectus ipsum ullamcorper ipsum, " +
                    "eu sagittis tortor erat tempor ante. Aenean at erat fringilla, hendrerit sapien eu, condimentum nunc. Proin ultrices, " +
                    "est ac malesuada gravida, purus massa ornare quam, nec semper ex justo non orci. Aliquam aliquam lorem quis blandit tristique. " +
                    "Quisque pretium scelerisque justo, nec mollis felis tempus et. Interdum et malesuada fames ac ante ipsum primis in faucibus. Sed ut nunc pretium," +
                    " consequat odio vel, congue tellus. Aenean porttitor bibendum iaculis. Vivamus tincidunt, tellus eget mollis volutpat, quam sem feugiat augue, " +
                    "eu convallis nunc massa ac metus.",
            "Curabitur massa sapien, mattis ut consectetur eget, egestas ac est. Phasellus rutrum lorem nibh, tincidunt bibendum ipsum blandit malesuada. " +
                    "Proin et quam eu tortor sollicitudin lacinia. Donec ut elit id elit sollicitudin commodo vitae ac nisi. Phasellus fermentum auctor hendrerit. " +
                    "Mauris tincidunt nisl feugiat, hendrerit erat vitae, malesuada nisl. Nulla a vulputate turpis, in sodales risus. Cras pharetra ligula consequat, " +
                    "vulputate diam eu, tristique orci. Vestibulum posuere metus mauris, et tincidunt risus facilisis sed.",
            "Fusce porta tincidunt porttitor. Phasellus rutrum viverra odio, eget elementum nisi vulputate sit amet. " +
                    "Nulla vitae mauris at purus egestas suscipit eget vitae nisi. Integer at nisl sed lectus eleifend mattis eget ut ex. " +
                    "Sed eu purus placerat, vulputate quam et, interdum lacus. Duis sagittis iaculis scelerisque. Proin vitae arcu ut dui finibus " +
                    "dictum eu sed risus. Cras et volutpat erat, vitae egestas nunc. Morbi fermentum lacus at nisi dapibus consectetur. " +
                    "Quisque elementum nunc et dignissim tincidunt. Suspendisse accumsan elit a pellentesque volutpat.",
            "Maecenas iaculis sem felis, id mollis purus semper vel. Nunc dictum lobortis mi ac auctor. " +
                    "Integer id enim dolor. Vivamus interdum aliquet felis, ut imperdiet enim dignissim id. " +
                    "Sed ut ante orci. Vestibulum ut lorem ornare, auctor sem ut, tristique nibh. " +
                    "Vestibulum hendrerit et eros dapibus ultricies.",
            "Nullam maximus quis lorem vitae feugiat. Integer pretium metus id nulla congue laoreet. " +
                    "Sed maximus enim a neque molestie volutpat. Aenean sit amet ipsum vel magna viverra lacinia id non turpis. " +
                    "Cras convallis metus a lorem laoreet aliquet. Praesent convallis odio sapien, et varius arcu venenatis at. " +
                    "Morbi posuere malesuada sagittis. Proin at aliquam elit. Suspendisse sollicitudin cursus eros id rhoncus. " +
                    "Suspendisse cursus sapien quis ante semper, at blandit risus feugiat. Nam volutpat lacus lacus, " +
                    "nec gravida velit porta in. Suspendisse vel erat faucibus, malesuada orci sed, eleifend dui. " +
                    "Integer convallis lectus ornare, interdum velit a, imperdiet lorem. Ut sit amet mi id nulla convallis gravida. " +
                    "Etiam eleifend, sapien ac porttitor vestibulum, mauris ex dignissim lectus, at aliquam enim ligula id leo.",
            "In mauris justo, sagittis at nunc ac, cursus sagittis turpis. Praesent placerat odio eu enim " +
                    "pretium pretium. Nulla gravida risus risus, vitae vulputate arcu vehicula porttitor. Maecenas " +
                    "ornare volutpat felis at fringilla. Aenean placerat ultrices nisi, quis commodo ante gravida eu. " +
                    "Vivamus libero neque, interdum a justo vel, aliquam commodo tortor. Etiam semper sit amet ligula " +
                    "et consequat. Etiam et sapien quis turpis mattis venenatis.",
            "Praesent porttitor purus enim, a elementum sapien convallis sed. Donec lacinia nisi neque, vitae " +
                    "ultrices lorem pulvinar sit amet. Quisque lectus magna, luctus at placerat ac, ornare a lectus. " +
                    "Integer ultricies gravida bibendum. Pellentesque pharetra nisi eu turpis ullamcorper, eu accumsan " +
                    "eros tincidunt. Nullam eget consectetur dolor. Proin non neque ut diam semper interdum. Nunc vel " +
                    "orci quam. Phasellus fringilla augue quis nulla sagittis bibendum at ac dui. Proin id tristique " +
                    "tellus, eu maximus tortor. Nullam rhoncus lectus ut augue vulputate sagittis. Phasellus quam diam, " +
                    "ornare a mi sed, ornare accumsan dui. Ut accumsan sapien id eleifend tempor. Vivamus eget mollis mauris, " +
                    "eu suscipit sem.",
            "Vivamus pellentesque, dolor ut tristique dignissim, arcu mauris dictum tortor, maximus tincidunt orci lorem " +
                    "ac augue. Quisque sollicitudin sapien sit amet mi pellentesque iaculis at in sem. Sed mauris sem, euismod " +
                    "ut ante a, ullamcorper eleifend diam. Etiam id lorem ipsum. Cras vel feugiat ligula, commodo convallis orci. " +
                    "Maecenas aliquam et lacus vitae ultricies. Interdum et malesuada fames ac ante ipsum primis in faucibus. " +
                    "Curabitur facilisis quam velit, id ultricies ligula tristique non. Morbi aliquet posuere pretium.",
            "Suspendisse aliquet eros metus, quis consectetur sem auctor eu. Duis vitae felis arcu. " +
                    "Sed at gravida felis, vitae eleifend erat. Nam mattis dui mattis, feugiat metus at, " +
                    "euismod elit. Integer porttitor nec massa ut volutpat. Sed vitae aliquam eros, " +
                    "eleifend aliquam tellus. Maecenas erat sem, lobortis nec porttitor vulputate, " +
                    "pellentesque at nisi. Etiam dictum semper ipsum blandit iaculis. Integer non ex " +
                    "leo. Integer leo metus, auctor feugiat venenatis id, suscipit et lectus. Nunc " +
                    "malesuada id libero eget bibendum.",
            "Etiam sagittis laoreet pulvinar. Donec laoreet commodo dui, vitae lacinia dolor " +
                    "sagittis vitae. Curabitur consectetur metus vitae dictum cursus. Cum sociis natoque " +
                    "penatibus et magnis dis parturient montes, nascetur ridiculus mus. Donec malesuada " +
                    "gravida fringilla. Sed eu mauris ex. Mauris in elementum mauris, eget pellentesque " +
                    "ex. Nulla dignissim eu nibh id luctus.",
            "Fusce auctor nisl at elit rhoncus pretium. Nullam quis nisi ut risus posuere vestibulum " +
                    "tristique eget nunc. Phasellus rutrum ligula sit amet sem posuere, tincidunt mollis " +
                    "purus consectetur. Nulla facilisi. Nam at justo eros. Cras velit dolor, vulputate " +
                    "non tristique sit amet, molestie quis nibh. Proin ultricies rutrum odio sit amet " +
                    "viverra. Donec bibendum est a massa tristique, id rutrum quam facilisis. Sed luctus" +
                    " sit amet neque non vestibulum.",
            "Cras vitae leo ac quam pellentesque tristique ut sit amet massa. Praesent fringilla sed " +
                    "tellus vel accumsan. Curabitur semper hendrerit facilisis. Aliquam varius rhoncus " +
                    "posuere. Integer dapibus ultricies ante vel molestie. Donec blandit, nunc vitae " +
                    "lacinia pulvinar, nisl diam sodales felis, id euismod urna turpis vel elit. Quisque " +
                    "rutrum nisl lectus, id lacinia neque malesuada eu. Mauris placerat risus odio, quis " +
                    "fermentum neque sodales in. Vestibulum vitae augue nisi. Praesent et elementum " +
                    "ligula, id varius lectus.",
    };
    /**
     * newLocation picks a latitude and a longitude with two separate randomItem calls, so one
     * location's coordinates may come from different entries of these two arrays. Both arrays must
     * stay non-empty or the modulo in randomItem throws ArithmeticException.
     */
    private static Double[] sampleLatitudes = {38.926460d, 40.795700d, 28.673300d, 42.05026d};
    private static Double[] sampleLongitudes = {-94.412318d, -73.932333d, -81.204190d, -81.20419d};

    private static String[] sampleJobAspects = {
            "Salary", "Interview", "Management", "Benefits", "Flexible Hours", "Health Insurance", "Vacation Days", "Sick Days", "Location", "Training"
    };

    /**
     * Used for first names and also, in fillOutIncompleteProfile, for usernames.
     */
    private static String[] sampleFirstNames = {
            "Guy", "Rob", "Andrew", "Olivia", "Julie", "Tabatha", "Evangeline", "Constantine", "JR", "Kate"
    };

    private static String[] sampleAvatarURLs = {
            "http://avatars.example/users/000/000/016/portrait/user01.jpg",
            "http://avatars.example/users/000/000/015/portrait/user02.jpg?1379684133",
            "http://avatars.example/users/000/000/034/portrait/user03.jpg?1419357148",
            "http://avatars.example/users/000/000/004/portrait/user04.jpg?1379686666",
            "http://avatars.example/users/000/000/033/portrait/user05.jpg?1404145351",
            "http://avatars.example/users/000/000/023/portrait/user06.jpg?1379685426",
            "http://avatars.example/users/000/000/008/portrait/user07.jpg?1379683072",
            "http://avatars.example/users/000/000/038/portrait/user08.jpg?1405630006",
            "http://avatars.example/users/000/000/041/portrait/user09.jpg?1411395880",

    };

    /**
     * Serves both as location photos in newLocation and as organization logos in
     * newLocationOrganization.
     */
    private static String[] sampleLocationImages = {
            "https://blog.compete.com/wp-content/uploads/2014/04/Starbucks-Store.jpg",
            "http://b.fastcompany.net/multisite_files/fastcompany/poster/2013/10/3020859-poster-p-1-how-chinas-one-child-policy-forced-starbucks-to-rethink-its-beijing.jpg",
            "http://www.thetradeboss.com/userfiles/image/Starbucks%20to%20open%20Latin%20American%20store.jpg",
            "http://upload.wikimedia.org/wikipedia/commons/thumb/a/a8/Illinois_Target_Store.jpg/1600px-Illinois_Target_Store.jpg"
    };

    /**
     * The first entry is null, so any pick from this array can yield null and its consumer has to
     * handle that.
     */
    private static String[] sampleLocationIcons = {
            null,
            "http://fontmeme.com/images/Six-Flags-Logo.jpg",
            "http://www.dmconfidential.com/wp-content/uploads/Square-logo.jpg",
            "http://cloudtimes.org/wp-content/uploads/2013/05/Microsoft-Logo-square.jpg",
            "http://media.graytvinc.com/images/jc+penney7.jpg",
            "https://pbs.twimg.com/profile_images/1170891917/BoldtLogoWebSquare.png"
    };

    private static String[] sampleLastNames = {"Dupont", "Boyle", "Marlowe", "Penhallow", "Quillby", "McLovin", "Roethlisberger", "Armstrong", "Lee", "Li", "Hudson"};

    private static String[] sampleCities = {"Cambridge", "Boston", "New York", "Pittsburgh", "Wallingford", "Albany", "Buffalo", "Mystic", "Wayland", "Providence"};

    /**
     * Plain two-letter strings used by newLocation and newJobList; profiles, positions and
     * education use the State enum instead.
     */
    private static String[] sampleStates = {"MA", "CT", "NY", "PA", "RI", "ND", "ME", "FL", "CA"};

    /**
     * fillOutIncompleteProfile takes a random prefix of a shuffled copy of these 32 traits, so a
     * profile gets between 0 and 31 of them.
     */
    private static String[] sampleTraits = {"absent-minded", "adventurous", "ambitious", "awkward", "boastful",
            "bold", "bossy", "brave", "busy", "calm", "carefree", "careless", "caring",
            "cautious", "changeable", "charming", "cheerful", "clever", "conceited", "confused",
            "considerate", "contented", "cooperative", "courageous", "cowardly", "creative",
            "cruel", "curious", "dainty", "daring", "demanding", "dependable"
    };

    private static String[] sampleSkills = {
            "Microsoft Office", "Android Studio", "Adobe Photoshop", "Pie Eating", "Legos", "Juggling", "Rocket Science",
            "NBA Jam", "Skipping Rocks", "Bobbing for apples", "Mobile App Design", "Modeling", "Break Dancing", "Equine Massage",
            "Cricket", "Darts", "Speling", "League of Legends", "Air Guitar", "Tweeting"
    };

    private static String[] sampleWorkSkills = {
            "Customer service", "Handling money", "Maintaining cleanliness", "Social Media", "Sending Emails",
            "Android Development", "Adobe photoshop"
    };

    private static String[] sampleOrganizations = {
            "Northwind Ventures", "McDonald's", "Google", "Cumberland Farms", "Mike's Pastry", "The Friendly Toast",
            "Hungry Mother", "Subway", "Au Bon Pain", "Chipotle", "Kendall House of Pizza"
    };

    private static String[] sampleSchools = {
            "Boston College", "ITT Tech", "Gateway Community College", "MIT", "Carnegie Mellon",
            "Stinky BC", "Lincoln High School", "Tufts University"
    };

    private static String[] sampleJobTitles = {
            "Manager", "Fry Cook", "Software Developer", "Data Scientist", "Researcher", "Delivery Person", "Graphic Designer",
            "Personal Stylist", "Chef", "Assistant to the Regional Manager", "Private Investigator"
    };

    /**
     * Exposed in order by newDegreeList; education entries take their level from the DegreeLevel
     * enum, not from this array.
     */
    private static String[] sampleDegrees = {
            "Certification", "Certificate", "Diploma", "Associate of Arts (AA)", "Associate of Science (AS)", "Bachelor of Arts (BA)", "Bachelor of Science (BS)", "Master of Arts (MA)", "Master of Science (MS)"
    };

    /**
     * Sampled by newEduEntry for program names and exposed in order by newFieldOfStudyList.
     */
    private static String[] sampleFieldOfStudy = {
            "Accounting", "Architechture", "Biology", "Business", "Communications", "Computer Science", "Criminal Justice", "Dental Assistant", "English", "Finance", "Graphic Design", "Healthcare Administration", "HVAC", "Marketing", "Paralegal", "Web Design"
    };


    /**
     * fillOutIncompleteProfile sets every field it knows about on the blank profile; the id is not
     * among them, so it keeps whatever value Profile starts with.
     */
    public static Profile newSampleProfile() {
        return fillOutIncompleteProfile(new Profile());
    }

    /**
     * Only the praise's profile id carries over; every other field is invented, so the result
     * matches the praise by id alone. A null praise throws NullPointerException at getProfileId.
     */
    public static Profile profileFromPraise(Praise praise) {
        Profile profile = new Profile();
        profile.setId(praise.getProfileId());
        return fillOutIncompleteProfile(profile);
    }


    /**
     * Mutates and returns the same instance, touching only fields that are null or, for lists,
     * null or empty, so existing data survives and a repeat call changes nothing unless a list was
     * left empty. Because randomSubarray can return an empty list, traits may end up empty and be
     * refilled on a later call.
     */
    public static Profile fillOutIncompleteProfile(Profile profile) {
        if (profile == null) {
            return null;
        } else {
            if ((profile.getTraits() == null) || (profile.getTraits().isEmpty())) {
                // Shuffling first makes the prefix a random selection rather than always the
                // leading traits; shuffleArray works on a copy, so sampleTraits keeps its order.
                profile.setTraits(randomSubarray(shuffleArray(sampleTraits)));
            }
            if (profile.getFirstName() == null) {
                profile.setFirstName(randomString(sampleFirstNames));
            }
            if (profile.getLastName() == null) {
                profile.setLastName(randomString(sampleLastNames));
            }
            if (profile.getUsername() == null) {
                profile.setUsername(randomString(sampleFirstNames));
            }
            if (profile.getCity() == null) {
                profile.setCity(randomString(sampleCities));
            }
            if (profile.getState() == null) {
                // State here is the enum, unlike the plain strings that newLocation and newJobList
                // store.
                profile.setState(randomItem(State.values()));
            }

            if ((profile.getPositions() == null) || (profile.getPositions().isEmpty())) {
                profile.setPositions(newListOfExperiences());
            }
            if ((profile.getEducations() == null) || (profile.getEducations().isEmpty())) {
                profile.setEducations(newListOfEdus());
            }
            // Conversation count, review count and points are each drawn from 0..19.
            if (profile.getConversationsCount() == null) {
                profile.setConversationsCount(randomInt(20));
            }
            if (profile.getReviewsCount() == null) {
                profile.setReviewsCount(randomInt(20));
            }
            if (profile.getPoints() == null) {
                profile.setPoints(randomInt(20));
            }
            return profile;
        }
    }

    public static String randomCompanyName() {
        return randomString(sampleOrganizations);
    }

    /**
     * Dates fall within the last five years, and the end date is equal to or later than the start
     * date.
     */
    public static Position newJobEntry() {
        Position experienceEntry = new Position();
        experienceEntry.setTitle(randomString(sampleJobTitles));
        experienceEntry.setCompanyName(randomString(sampleOrganizations));
        experienceEntry.setCompanyCity(randomString(sampleCities));
        experienceEntry.setCompanyState(randomItem(State.values()));
        Date startDate = randomDate(5);
        Date endDate = randomDateAfter(startDate);
        // The stored month is the DateUtils month plus one; end month and newEduEntry apply the
        // same shift, so positions and education entries share one month numbering.
        experienceEntry.setStartMonth(DateUtils.getMonthFromDate(startDate) + 1);
        experienceEntry.setStartYear(DateUtils.getYearFromDate(startDate));
        experienceEntry.setEndMonth(DateUtils.getMonthFromDate(endDate) + 1);
        experienceEntry.setEndYear(DateUtils.getYearFromDate(endDate));
        return experienceEntry;
    }


    /**
     * Street and id are literals, so every generated location has the same id.
     */
    public static Location newLocation() {
        DummyLocation location = new DummyLocation();
        location.setAddress1("100 Sample St.");
        location.setCity(randomString(sampleCities));
        location.setLatitude(randomItem(sampleLatitudes));
        location.setLongitude(randomItem(sampleLongitudes));
        location.setId("wP1386gM5cRKslTGYkKfrBXp");
        // links is replaced outright; photos and an empty organizations list are its only content
        // until newLocationOrganization appends to that list.
        location.links = new Location.Links();
        // randomSubarray yields a prefix of zero to three of the four sample images, always
        // starting with the first.
        location.links.photos = randomSubarray(sampleLocationImages);
        location.links.organizations = new ArrayList<>();
        location.setState(randomString(sampleStates));
        location.setReviewCount(0);
        // randomInt(89999) yields 0..89998, so the zip code always has five digits, from 10000 to
        // 99998.
        int zipInt = randomInt(89999) + 10000;
        location.setZipCode(Integer.toString(zipInt));
        location.setManagerFullName(randomFullName());
        location.setManagerMrc(UUID.randomUUID().toString());
        location.setManagerJobTitle(randomString(sampleJobTitles));
        // The rating is a double in [0, 5), chosen independently of the review count of 0 set
        // above.
        location.setReviewRating(Math.random() * 5);
        return location;
    }

    // Creates a sample organization and links its id to the given location, if any.
    public static ArrayList<Organization> newLocationOrganization(Location location) {
        Organization organization = new Organization();
        organization.setBusinessName("Target Corporation");
        organization.setCommonName("Target");
        organization.setCareerPageUrl("https://corporate.target.com/careers");
        organization.setLogoUrl(randomString(sampleLocationImages));
        organization.setId("1bbWlHzjotyabxaHcviPns8Z");

        // Missing links or a missing organizations list are created on demand so the id can always
        // be appended; calling this twice for one location appends the same id twice, since
        // nothing checks for duplicates.
        if (location != null) {
            if (location.links == null) {
                location.links = new Location.Links();
            }
            if (location.links.organizations == null) {
                location.links.organizations = new ArrayList<>();
            }
            location.links.organizations.add(organization.getId());
        }

        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that callers
        // can grow.
        return new ArrayList<>(Arrays.asList(organization));
    }

    /**
     * Level comes from the DegreeLevel enum and program from sampleFieldOfStudy; dates use the
     * same five-year window and month shift as newJobEntry.
     */
    public static Education newEduEntry() {
        Education eduEntry = new Education();
        eduEntry.setDegreeLevel(randomItem(DegreeLevel.values()));
        eduEntry.setProgramName(randomString(sampleFieldOfStudy));
        eduEntry.setSchoolCity(randomString(sampleCities));
        eduEntry.setSchoolState(randomItem(State.values()));
        eduEntry.setSchoolName(randomString(sampleSchools));
        Date startDate = randomDate(5);
        Date endDate = randomDateAfter(startDate);
        eduEntry.setStartMonth(DateUtils.getMonthFromDate(startDate) + 1);
        eduEntry.setStartYear(DateUtils.getYearFromDate(startDate));
        eduEntry.setEndMonth(DateUtils.getMonthFromDate(endDate) + 1);
        eduEntry.setEndYear(DateUtils.getYearFromDate(endDate));
        return eduEntry;
    }

    /**
     * The praise stores the generated profile's id, which this class never sets, together with the
     * full profile; its creation time lies within roughly the last year.
     */
    public static Praise newPraise() {
        Profile profile = newSampleProfile();
        Praise praise = new Praise();
        praise.setProfileId(profile.getId());
        praise.setFullProfile(profile);
        praise.setCreatedAt(randomDateString(1));
        return praise;
    }

    public static ReviewList newReviewList() {
        // (int)(r*9000) % 35 gives 0..34 reviews; for example r = 0.5 gives 4500 % 35 = 20.
        int count = (int) (Math.random() * 9000) % 35;

        List<ReviewAdapter> crs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // (int)(r*1000) % 2 picks index 0 or 1 of ReviewType.values(); each review wraps its
            // own newCompanyReview in the adapter for that type, and a constant other than MOBILE
            // or WEB at those indexes would add nothing.
            ReviewType type = ReviewType.values()[(int) (Math.random() * 1e3) % 2];
            switch (type) {
                case MOBILE:
                    crs.add(new MobileReviewAdapter(newCompanyReview()));
                    break;
                case WEB:
                    crs.add(new WebReviewAdapter(newCompanyReview()));
                    break;
            }
        }
        ReviewList rl = new ReviewList();
        // Reviews are appended to the list the ReviewList already holds rather than replacing it.
        rl.getReviewAdapters().addAll(crs);
        return rl;
    }

    /**
     * For a positive max the truncating cast gives 0..max-1, so randomInt(20) never returns 20.
     */
    private static int randomInt(int max) {
        return (int) (Math.random() * max);
    }

    /**
     * Returns between zero and three random UUID strings.
     */
    public static List<String> randomIdList() {
        int count = randomInt(4);

        List<String> out = new ArrayList<>();

        for (int i = 0; i < count; ++i) {
            out.add(UUID.randomUUID().toString());
        }
        return out;
    }

    /**
     * Every review gets the same four items, one each for JOB, MANAGEMENT, INTERVIEW and OVERALL,
     * plus the same employee status and job title; only the tag ratings differ between calls.
     */
    public static Review newCompanyReview() {
        Review review = new Review();

        Review.Links links = new Review.Links();
        review.links = links;

        // list construction
        ArrayList<ReviewItem> items = new ArrayList<>();
        review.items = items;
        ReviewItem item1 = new ReviewItem();
        item1.setComment("I really liked working at Hertz, it was based on commision, however, it was more challenging to make ends meet.");
        item1.setTopic(ReviewTopic.JOB);
        item1.setRating(ReviewRating.POSITIVE);
        items.add(item1);
        ReviewItem item2 = new ReviewItem();
        item2.setComment("The management team was neither friendly or compassionate with their employees. When I had an issue, they weren’t fully available to help me.");
        item2.setTopic(ReviewTopic.MANAGEMENT);
        item2.setRating(ReviewRating.NEGATIVE);
        items.add(item2);
        ReviewItem item3 = new ReviewItem();
        item3.setComment("They asked really good questions but didn’t seem like they cared about who they hired.");
        item3.setTopic(ReviewTopic.INTERVIEW);
        item3.setRating(ReviewRating.NEUTRAL);
        items.add(item3);
        ReviewItem item4 = new ReviewItem();
        item4.setComment("I submitted this on my phone!");
        item4.setTopic(ReviewTopic.OVERALL);
        item4.setRating(ReviewRating.POSITIVE);
        items.add(item4);
        review.employeeStatus = EmployeeStatus.FORMER_EMPLOYEE;
        review.jobTitle = "tiffenwalla";

        ArrayList<ReviewTag> tags = MobileReviewAdapter.getDefaultAssortedReviewTags();
        review.tags = tags;
        for (ReviewTag tag: tags) {
            // The index (int)(r*1000) % 4 runs from 0 to 3, so ReviewRating must keep at least
            // four constants or the lookup throws ArrayIndexOutOfBoundsException.
            tag.setRating(ReviewRating.values()[(int) (Math.random() * 1e3) % 4]);
        }

        return review;
    }

    /**
     * Subject, body, photo and id are all literals, so every conversation built here is identical,
     * id included.
     */
    public static Conversation newConversation() {
        Conversation convo = new Conversation();
        convo.setSubject("Unleash the Power Within: Tips for a Successful life");
        convo.setBody("Are you ready? Unleash the Power Within Chicago is just around the corner! Anthony Robbins and crew want to make certain that you are absolutely informed and have a great time while");
        String photoUrl = "http://dormroomfund.com/img/slider-images/new-york-city.jpg";
        ConversationPhoto foto = new ConversationPhoto();
        foto.setImageUrl(photoUrl);
        convo.setPhoto(foto);
        convo.setId("51DB2EB93E71550192BB8CD74D40B8FA");
        return convo;
    }

    /**
     * Builds exactly five conversations, and because each comes from newConversation they all
     * share one id.
     */
    public static List<Conversation> newListOfConversations() {
        ArrayList<Conversation> convos = new ArrayList<>();
        for (int i = 0; i < 5; ++i) {
            convos.add(newConversation());
        }
        return convos;
    }

    public static JobList newJobList() {
        int count = 2;
        if (even) {
            // (int)(r*9000) % 15 gives 0..14 listings; for example r = 0.25 gives 2250 % 15 = 0,
            // an empty list.
            count = (int) (Math.random() * 9e3) % 15;
        }
        // City, state and company name are chosen once, so every listing in one list shares them.
        String state = randomString(sampleStates);
        String city = randomString(sampleCities);
        String companyName = randomString(sampleOrganizations);
        String companyId = UUID.randomUUID().toString();
        String locationId = UUID.randomUUID().toString();

        ArrayList<Job> jobListings = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            jobListings.add(newJobListing(companyName, companyId, locationId, city, state));
        }

        JobList jobList = new JobList();
        jobList.setJobListings(jobListings);
        return jobList;
    }

    public static MenuList.DegreeList newDegreeList() {
        // Arrays.asList returns a fixed-size view backed by sampleDegrees, so add or remove on it
        // throws and set writes through to the static array.
        List<String> list = Arrays.asList(sampleDegrees);
        MenuList.DegreeList out = new MenuList.DegreeList(list);
        return out;
    }

    public static MenuList.FieldOfStudyList newFieldOfStudyList() {
        // Same fixed-size, write-through view as in newDegreeList, here backed by
        // sampleFieldOfStudy.
        List<String> list = Arrays.asList(sampleFieldOfStudy);
        MenuList.FieldOfStudyList out = new MenuList.FieldOfStudyList(list);
        return out;
    }

    /**
     * Posted and created timestamps hold the same date from within the last year, and updated
     * holds that date or a later one up to now, all as ISO 8601 strings from DateUtils.
     */
    public static Job newJobListing(String companyName, String companyId, String locationId, String city, String state) {
        DummyJob job = new DummyJob();
        job.setTitle(randomString(sampleJobTitles));
        job.setCompanyName(companyName);
        job.setJobUrl("http://www.jobsradar.com");
        job.setCity(city);
        job.setState(state);
        Date date = randomDate(1);
        job.setPostedDate(DateUtils.formatIso8601Date(date));
        job.setCreatedAt(DateUtils.formatIso8601Date(date));
        job.setUpdatedAt(DateUtils.formatIso8601Date(randomDateAfter(date)));
        return job;
    }

    /**
     * First and last name are picked independently and joined with a single space.
     */
    public static String randomFullName() {
        return randomString(sampleFirstNames) + " " + randomString(sampleLastNames);
    }

    public static String randomAvatar() {
        return randomString(sampleAvatarURLs);
    }

    public static String randomFirstName() {
        return randomString(sampleFirstNames);
    }

    public static String randomLastName() {
        return randomString(sampleLastNames);
    }

    public static String randomOrganization() {
        return randomString(sampleOrganizations);
    }

    /**
     * Returns two praises followed by two upvotes, in that order; the 10 is only the initial
     * capacity.
     */
    public static List<NetObject> getProfileActivityFeed() {
        List<NetObject> out = new ArrayList<>(10);
        out.add(newPraise());
        out.add(newPraise());
        out.add(newUpvote(true));
        out.add(newUpvote(false));
        return out;
    }

    /**
     * Each upvote is stamped with the current time, typed as REVIEW and given one literal id, so
     * both upvotes in the feed share that id.
     */
    private static UpvotableItem newUpvote(boolean isSelf) {
        UpvotableItem out = new UpvotableItem();
        out.setCreatedAt(DateUtils.formatIso8601Date(new Date()));
        out.setType(UpvotableItem.Type.REVIEW);
        out.setId("fdasfadsf");
        return out;
    }

    public static List<Praise> newListOfPraises() {
        // (int)(r*9000) % 15 gives 0..14 praises, each with its own generated profile; the count
        // is logged before the list is built.
        int count = (int) (Math.random() * 9e3) % 15 ;
        Log.d("count praise", "" + count);
        ArrayList<Praise> praises = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            praises.add(newPraise());
        }
        return praises;
    }

    public static ArrayList<Position> newListOfExperiences() {
        // Adding one after the modulo gives 1..9 positions, so a filled-out profile never has an
        // empty position list.
        int count = (int) (Math.random() * 9e3) % 9 + 1;
        Log.d("count experiences", "" + count);
        ArrayList<Position> experienceEntries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            experienceEntries.add(newJobEntry());
        }
        return experienceEntries;
    }

    public static ArrayList<Education> newListOfEdus() {
        // Adding one after the modulo gives 1..3 entries; the count is logged under the same tag
        // as in newListOfExperiences.
        int count = (int) (Math.random() * 9e3) % 3 + 1;
        Log.d("count experiences", "" + count);
        ArrayList<Education> experienceEntries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            experienceEntries.add(newEduEntry());
        }
        return experienceEntries;
    }

    /**
     * endIndex = (int)(r*10000) % length lies in 0..length-1, so the result is a prefix that may
     * be empty and is always shorter than the array; for example length 4 and r = 0.12345 give
     * 1234 % 4 = 2, the first two items. Copying into an ArrayList makes the result growable, and
     * an empty array makes the modulo throw ArithmeticException.
     */
    private static <T> ArrayList<T> randomSubarray(T[] array) {
        int endIndex = (int) (Math.random() * 1e4) % array.length;
        return new ArrayList<>(Arrays.asList(array).subList(0, endIndex));
    }

    private static String randomString(String[] array) {
        // Index = (int)(r*10000) % length; for example r = 0.5 and length 10 give 5000 % 10 = 0.
        // When length does not divide 10000, low indexes are slightly favoured: with 9 entries,
        // index 0 gets 1112 of the 10000 steps and the others 1111. An empty array throws
        // ArithmeticException.
        return array[(int) (Math.random() * 1e4) % array.length];
    }

    /**
     * Same index rule as randomString, but generic, so it can pick enum constants from values()
     * and boxed Doubles.
     */
    private static <T> T  randomItem(T[] array) {
        return array[(int) (Math.random() * 1e4) % array.length];
    }

    /**
     * Works on a copy from Arrays.copyOf, so the caller's array is untouched; (int)(r*9000) % 50
     * gives 0..49 swaps of two positions (int)(r*900) % size, and a swap whose two indexes match
     * does nothing, so the copy may come back in its original order.
     */
    private static <T> T[] shuffleArray(T[] array) {
        int numMoves = (int) (Math.random() * 9e3) % 50;
        int size = array.length;
        T[] newArray = Arrays.copyOf(array, size);
        int randIn;
        int randOut;
        T temp;
        for (int i = 0; i < numMoves; i++) {
            randIn = (int) (Math.random() * 9e2) % size;
            randOut = (int) (Math.random() * 9e2) % size;
            temp = newArray[randIn];
            newArray[randIn] = newArray[randOut];
            newArray[randOut] = temp;
        }
        return newArray;
    }

    /**
     * yearsBack = (int)(r*29) % yearRange, so yearRange 5 gives 0..4 and yearRange 1 always gives
     * 0; yearRange 0 throws ArithmeticException. yearsBack is a long, so the millisecond product
     * is computed in long without overflow. The returned date lies in the past, less than
     * yearRange 365-day years before now, and each call logs it.
     */
    public static Date randomDate(int yearRange) {
        long yearsBack = (int) (Math.random() * 29) % yearRange;
        long yearMillis = yearsBack * 365 * 24 * 3600 * 1000;
        // additional offset in steps of 1% of a year, up to roughly one year
        long randomOffset = (long) (Math.random() * 100) * 315360000L;
        // For example, yearsBack 2 and step 50 give 63,072,000,000 + 15,768,000,000 =
        // 78,840,000,000 ms, about two and a half years back.
        yearMillis += randomOffset;
        Date date = new Date(System.currentTimeMillis() - yearMillis);
        Log.d("randdate", DateUtils.formatIso8601Date(date));
        return date;
    }

    // Returns a date between earlyDate and now, or earlyDate itself about a third of the time.
    public static Date randomDateAfter(Date earlyDate) {
        // The branch depends on the current millisecond rather than on Math.random, so calls made
        // within the same millisecond take the same branch.
        if (System.currentTimeMillis() % 3 != 0) {
            long earlyTime = earlyDate.getTime();
            long offset = System.currentTimeMillis() - earlyTime;
            // Math.random()*100*offset is a double, and % offset reduces it to [0, offset), so for
            // a past earlyDate the result falls between earlyDate and now; for example offset 1000
            // and r = 0.123 give 12300 % 1000 = 300, a date 300 ms after earlyDate.
            earlyTime = (long) (earlyTime + Math.random() * 100 * offset % offset);
            Date date = new Date(earlyTime);
            Log.d("randdateafter", DateUtils.formatIso8601Date(date));
            return date;
        } else {
            return earlyDate;
        }
    }

    /**
     * ISO 8601 string form of randomDate, used here for praise creation times.
     */
    public static String randomDateString(int yearRange) {
        return DateUtils.formatIso8601Date(randomDate(yearRange));
    }
}

// Stand-in for the OM SDK validation verification script (omid-validation-verification-script-v1.js), which no registry here serves.
